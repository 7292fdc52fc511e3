// Stand-in for Processing's DXF library, which no registry serves: the raw renderer that
// beginRaw(DXF, file) creates. It writes the triangles, lines and points that the sketch's
// renderer hands it as DXF 3DFACE, LINE and POINT entities, all on layer 0, with no colours
// or tables.
package processing.dxf;

import java.io.PrintWriter;

import processing.core.PGraphics;

public class RawDXF extends PGraphics {
	PrintWriter out;
	int kind;
	int count;
	float[][] v = new float[3][3];

	public void beginDraw() {
		out = parent.createWriter(path);
		put(0, "SECTION");
		put(2, "ENTITIES");
	}

	public void endDraw() {
		put(0, "ENDSEC");
		put(0, "EOF");
		out.close();
	}

	public void beginShape(int kind) {
		this.kind = kind;
		count = 0;
	}

	public void vertex(float x, float y) {
		vertex(x, y, 0);
	}

	public void vertex(float x, float y, float z) {
		v[count][0] = x;
		v[count][1] = y;
		v[count][2] = z;
		count++;
		if (kind == TRIANGLES && count == 3) entity("3DFACE", 4);
		else if (kind == LINES && count == 2) entity("LINE", 2);
		else if (kind == POINTS) entity("POINT", 1);
	}

	public void endShape(int mode) {
		count = 0;
	}

	// Writes the held corners; a 3DFACE's fourth corner repeats its third.
	void entity(String name, int corners) {
		put(0, name);
		put(8, "0");
		for (int i = 0; i < corners; i++)
			for (int c = 0; c < 3; c++)
				put(10 * (c + 1) + i, String.valueOf(v[Math.min(i, 2)][c]));
		count = 0;
	}

	void put(int code, String value) {
		out.println(code);
		out.println(value);
	}
}
