/*
 * Parses an SVG stream once, at load time, into a flat list of shapes. Each shape's path is
 * already mapped by every enclosing transform and its colours already carry their opacity; the
 * list is then replayed into a Picture on demand. The static factories supply the stream and how
 * it is released, and parse() always runs read() and then readStream(), even when reading fails. A
 * stack of inherited Style objects tracks attributes while parsing, and the outer svg element
 * fixes width, height and viewBox. Set the renderer before setting the listener, because recording
 * happens inside setOnSvgLoadedListener and consults the renderer for each shape.
 */
package com.ixvevel.np.shared.sharp;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An svg document. Loading reads its shapes (path, rect, circle, ellipse, line, polyline and
 * polygon, inside svg and g, with fill, fill rule, stroke, opacity and transform); setting the loaded
 * listener records them into a picture, handing each shape's path and paint to the renderer
 * before it is drawn.
 */
public abstract class SvgDocument {

	/**
	 * Receives a builder made from the recorded picture and the viewBox; it is called
	 * synchronously inside setOnSvgLoadedListener.
	 */
	public interface OnSvgLoadedListener {
		void onSvgLoaded(SvgDrawableBuilder builder);
	}

	public interface OnSvgErrorListener {
	}

	/**
	 * Matches one transform function such as rotate(45 10 10): group 1 is the name and group 2 the
	 * raw argument list, which numbers() reads later.
	 */
	private static final Pattern TRANSFORM = Pattern.compile("(\\w+)\\s*\\(([^)]*)\\)");

	/**
	 * Filled only by read(), in document order. That order is also the drawing order, so later
	 * shapes paint over earlier ones.
	 */
	private final List<Shape> shapes = new ArrayList<>();
	private final RectF viewBox = new RectF();
	/**
	 * Output size in pixels of the recorded picture, taken from the svg width and height, with the
	 * viewBox size as fallback.
	 */
	private float width;
	private float height;
	private PictureRenderer renderer;

	protected SvgDocument() {
	}

	/** Opens the stream that the document is read from. */
	protected abstract InputStream openStream() throws IOException;

	/** Called once the shapes have been read from the stream, to release it. */
	protected abstract void readStream(InputStream stream) throws IOException;

	/**
	 * Parses at once, so a missing file or a malformed document fails here with SvgParseException
	 * rather than later when drawing.
	 */
	public static SvgDocument load(final File file) {
		SvgDocument document = new SvgDocument() {
			@Override
			protected InputStream openStream() throws IOException {
				return new FileInputStream(file);
			}

			@Override
			protected void readStream(InputStream stream) throws IOException {
				stream.close();
			}
		};
		document.parse();
		return document;
	}

	/** Reads the SVG of a raw resource (res/raw). */
	public static SvgDocument loadResource(final android.content.res.Resources resources, final int resId) {
		SvgDocument document = new SvgDocument() {
			@Override
			protected InputStream openStream() {
				return resources.openRawResource(resId);
			}

			@Override
			protected void readStream(InputStream stream) throws IOException {
				stream.close();
			}
		};
		document.parse();
		return document;
	}

	public void setRenderer(PictureRenderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * Records every shape into a new Picture on each call, so the renderer set at that moment is
	 * the one used. Example: width 48, height 48 and viewBox 0 0 24 24 give a 48 by 48 picture
	 * scaled by 2, so a point at 12,12 lands at 24,24.
	 */
	public void setOnSvgLoadedListener(OnSvgLoadedListener listener) {
		// Rounding gives 0 for sizes below 0.5, and the picture needs a positive size, so both
		// dimensions are clamped to at least 1.
		int w = Math.max(1, Math.round(width));
		int h = Math.max(1, Math.round(height));
		Picture picture = new Picture();
		Canvas canvas = picture.beginRecording(w, h);
		// Without a viewBox that has positive width and height, shape coordinates are drawn
		// unscaled.
		if (viewBox.width() > 0 && viewBox.height() > 0) {
			canvas.scale(w / viewBox.width(), h / viewBox.height());
			canvas.translate(-viewBox.left, -viewBox.top);
		}
		if (renderer != null) renderer.beginRender(canvas, viewBox);
		for (Shape shape : shapes) {
			// The fill pass runs before the stroke pass, so the stroke lies on top of the fill.
			if (shape.fill != null) draw(shape, Paint.Style.FILL, shape.fill, canvas);
			if (shape.stroke != null) draw(shape, Paint.Style.STROKE, shape.stroke, canvas);
		}
		if (renderer != null) renderer.endRender(canvas, viewBox);
		picture.endRecording();
		if (listener != null) listener.onSvgLoaded(new SvgDrawableBuilder(picture, viewBox));
	}

	/**
	 * A fresh paint is made for each pass, so the renderer may change it without affecting the
	 * other pass or other shapes. The renderer gets the path's exact bounds and may return a
	 * replacement path, or null to skip this pass; drawElement then sees the path that was
	 * actually drawn.
	 */
	private void draw(Shape shape, Paint.Style style, int color, Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(style);
		paint.setColor(color);
		paint.setStrokeWidth(shape.strokeWidth);
		Path path = shape.path;
		if (renderer != null) {
			RectF bounds = new RectF();
			path.computeBounds(bounds, true);
			path = renderer.renderElement(shape.id, path, bounds, canvas, viewBox, paint);
			if (path == null) return;
		}
		canvas.drawPath(path, paint);
		if (renderer != null) renderer.drawElement(shape.id, path, canvas, paint);
	}

	/**
	 * Any failure, including one from openStream or from the release step, becomes
	 * SvgParseException. The finally block releases the stream even when read() throws.
	 */
	private void parse() {
		try {
			InputStream stream = openStream();
			try {
				read(stream);
			} finally {
				readStream(stream);
			}
		} catch (Exception e) {
			throw new SvgParseException(e);
		}
	}

	/**
	 * Walks the document with a pull parser. Each start tag pushes a Style derived from the top of
	 * the stack and each end tag pops one, so the stack depth is always the element nesting plus
	 * the base style. skipDepth counts open elements inside a hidden or non-rendered container
	 * such as defs; while it is positive no shapes are added.
	 */
	private void read(InputStream stream) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(stream, null);
		Deque<Style> styles = new ArrayDeque<>();
		// Base style with no parent: black fill, no stroke, width 1 and the identity matrix.
		styles.push(new Style(null));
		int skipDepth = 0;
		boolean root = true;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.END_TAG) {
				// Every end tag pops, including those of skipped elements, because their start
				// tags pushed a style too.
				styles.pop();
				if (skipDepth > 0) skipDepth--;
				continue;
			}
			if (event != XmlPullParser.START_TAG) continue;
			String name = parser.getName();
			Style style = new Style(styles.peek());
			style.read(parser);
			styles.push(style);
			// Once inside a skipped element, every descendant increments skipDepth so that its end
			// tag can decrement it. Example: defs > g > path reaches 3 and returns to 0 when defs
			// closes.
			if (skipDepth > 0 || style.hidden || name.matches("defs|clipPath|mask|symbol|marker|pattern")) {
				skipDepth++;
				continue;
			}
			// Only the first svg element sets the size. A nested svg, like a g, falls through to
			// shapePath, which returns null, so it acts only as a style group.
			if (root && "svg".equals(name)) {
				root = false;
				readSize(parser);
				continue;
			}
			Path path = shapePath(name, parser);
			if (path != null) {
				// Transforming the path here bakes all ancestor transforms into its coordinates,
				// so drawing needs no canvas matrix per shape.
				path.transform(style.matrix);
				if (style.evenOdd) path.setFillType(Path.FillType.EVEN_ODD);
				shapes.add(new Shape(parser.getAttributeValue(null, "id"), path, style));
			}
		}
	}

	/**
	 * Width or height given in percent reads as 0 and is replaced by the viewBox size; for
	 * example, width 100% with viewBox 0 0 24 24 gives width 24. With no viewBox attribute, the
	 * viewBox becomes 0,0 to width,height. A viewBox with other than four numbers leaves the
	 * viewBox empty.
	 */
	private void readSize(XmlPullParser parser) {
		String box = parser.getAttributeValue(null, "viewBox");
		width = length(parser.getAttributeValue(null, "width"));
		height = length(parser.getAttributeValue(null, "height"));
		if (box != null) {
			float[] v = numbers(box);
			if (v.length == 4) viewBox.set(v[0], v[1], v[0] + v[2], v[1] + v[3]);
		} else {
			viewBox.set(0, 0, width, height);
		}
		if (width <= 0) width = viewBox.width();
		if (height <= 0) height = viewBox.height();
	}

	/**
	 * Builds a path in user units for one basic shape element. A missing numeric attribute counts
	 * as 0, and an element of any other name gives null, so it is not stored as a shape.
	 */
	private static Path shapePath(String name, XmlPullParser parser) {
		Path path = new Path();
		switch (name) {
			case "path":
				String d = parser.getAttributeValue(null, "d");
				return d == null ? null : pathData(d);
			case "rect":
				float rx = num(parser, "rx"), ry = num(parser, "ry");
				RectF rect = new RectF(num(parser, "x"), num(parser, "y"), 0, 0);
				rect.right = rect.left + num(parser, "width");
				rect.bottom = rect.top + num(parser, "height");
				// A missing corner radius takes the other's value; for example, rx 4 alone gives 4
				// by 4 corners.
				if (rx > 0 || ry > 0) path.addRoundRect(rect, rx > 0 ? rx : ry, ry > 0 ? ry : rx, Path.Direction.CW);
				else path.addRect(rect, Path.Direction.CW);
				return path;
			case "circle":
				path.addCircle(num(parser, "cx"), num(parser, "cy"), num(parser, "r"), Path.Direction.CW);
				return path;
			case "ellipse":
				float cx = num(parser, "cx"), cy = num(parser, "cy");
				float ex = num(parser, "rx"), ey = num(parser, "ry");
				path.addOval(new RectF(cx - ex, cy - ey, cx + ex, cy + ey), Path.Direction.CW);
				return path;
			case "line":
				path.moveTo(num(parser, "x1"), num(parser, "y1"));
				path.lineTo(num(parser, "x2"), num(parser, "y2"));
				return path;
			case "polyline":
			case "polygon":
				// String.valueOf turns a missing points attribute into the text "null", which
				// holds no numbers and so gives no shape. An odd trailing coordinate is ignored.
				float[] p = numbers(String.valueOf(parser.getAttributeValue(null, "points")));
				if (p.length < 2) return null;
				path.moveTo(p[0], p[1]);
				for (int i = 2; i + 1 < p.length; i += 2) path.lineTo(p[i], p[i + 1]);
				if ("polygon".equals(name)) path.close();
				return path;
			default:
				return null;
		}
	}

	private static float num(XmlPullParser parser, String attribute) {
		return length(parser.getAttributeValue(null, attribute));
	}

	/**
	 * Reads the leading number and ignores any unit after it, so "12px" gives 12. Null,
	 * percentages and text with no leading number give 0.
	 */
	private static float length(String value) {
		if (value == null || value.endsWith("%")) return 0;
		float[] v = numbers(value);
		return v.length > 0 ? v[0] : 0;
	}

	/**
	 * Collects consecutive numbers separated by whitespace, commas or sign changes, and stops at
	 * the first other character; for example, "255, 0, 0)" gives 255, 0, 0.
	 */
	private static float[] numbers(String text) {
		PathReader reader = new PathReader(text);
		List<Float> list = new ArrayList<>();
		while (reader.hasNumber()) list.add(reader.number());
		float[] out = new float[list.size()];
		for (int i = 0; i < out.length; i++) out[i] = list.get(i);
		return out;
	}

	/** Reads svg path data (M, L, H, V, C, S, Q, T, A and Z, absolute and relative). */
	static Path pathData(String d) {
		Path path = new Path();
		PathReader r = new PathReader(d);
		// ctrlX and ctrlY keep the second control point of the last cubic, or the control point of
		// the last quadratic, for S and T to reflect.
		float x = 0, y = 0, startX = 0, startY = 0, ctrlX = 0, ctrlY = 0;
		char command = ' ', previous = ' ';
		// Numbers after a command repeat that command, and extra pairs after a moveto become
		// lineto: M10 10 20 20 gives moveTo(10,10) then lineTo(20,20). Relative commands add the
		// current point as it was before the command. A number with no command yet, or a number
		// after Z, ends parsing and returns what has been built so far.
		while (r.skipSeparators()) {
			if (!r.hasNumber()) command = r.command();
			else if (command == ' ' || command == 'Z' || command == 'z') break;
			boolean relative = Character.isLowerCase(command);
			float ox = relative ? x : 0, oy = relative ? y : 0;
			char upper = Character.toUpperCase(command);
			float x1, y1;
			switch (upper) {
				case 'M':
					x = ox + r.number();
					y = oy + r.number();
					path.moveTo(x, y);
					startX = x;
					startY = y;
					command = relative ? 'l' : 'L';
					break;
				case 'L':
					x = ox + r.number();
					y = oy + r.number();
					path.lineTo(x, y);
					break;
				case 'H':
					x = ox + r.number();
					path.lineTo(x, y);
					break;
				case 'V':
					y = oy + r.number();
					path.lineTo(x, y);
					break;
				case 'C':
				case 'S':
					if (upper == 'C') {
						x1 = ox + r.number();
						y1 = oy + r.number();
					} else {
						boolean smooth = previous == 'C' || previous == 'S';
						// Reflects the previous control point about the current point: current
						// 10,10 and control 6,10 give 14,10. After a command that is not the same
						// kind of curve, the current point itself is used.
						x1 = smooth ? 2 * x - ctrlX : x;
						y1 = smooth ? 2 * y - ctrlY : y;
					}
					ctrlX = ox + r.number();
					ctrlY = oy + r.number();
					x = ox + r.number();
					y = oy + r.number();
					path.cubicTo(x1, y1, ctrlX, ctrlY, x, y);
					break;
				case 'Q':
				case 'T':
					if (upper == 'Q') {
						ctrlX = ox + r.number();
						ctrlY = oy + r.number();
					} else {
						boolean smooth = previous == 'Q' || previous == 'T';
						ctrlX = smooth ? 2 * x - ctrlX : x;
						ctrlY = smooth ? 2 * y - ctrlY : y;
					}
					x = ox + r.number();
					y = oy + r.number();
					path.quadTo(ctrlX, ctrlY, x, y);
					break;
				case 'A':
					// Radii and rotation are never relative; only the endpoint is offset.
					float rx = r.number(), ry = r.number(), angle = r.number();
					boolean large = r.flag(), sweep = r.flag();
					float ax = ox + r.number(), ay = oy + r.number();
					arc(path, x, y, rx, ry, angle, large, sweep, ax, ay);
					x = ax;
					y = ay;
					break;
				case 'Z':
					path.close();
					// Closing moves the current point back to the last moveto, so a following
					// relative command starts there.
					x = startX;
					y = startY;
					break;
				default:
					// An unknown letter, or any other character that does not start a number,
					// throws here; parse() wraps the exception.
					throw new IllegalArgumentException("path command " + command);
			}
			previous = upper;
		}
		return path;
	}

	// An elliptic arc from (x0, y0) to (x, y), drawn as cubic curves of at most a quarter turn.
	private static void arc(Path path, float x0, float y0, float rx, float ry, float angle,
							boolean large, boolean sweep, float x, float y) {
		// Converts the endpoint form to a centre and an angle range. Coinciding endpoints draw
		// nothing, and a zero radius draws a straight line.
		if (x0 == x && y0 == y) return;
		if (rx == 0 || ry == 0) {
			path.lineTo(x, y);
			return;
		}
		double a = Math.abs(rx), b = Math.abs(ry), phi = Math.toRadians(angle);
		double cos = Math.cos(phi), sin = Math.sin(phi);
		double dx = (x0 - x) / 2.0, dy = (y0 - y) / 2.0;
		double px = cos * dx + sin * dy, py = -sin * dx + cos * dy;
		// A lambda above 1 means the radii cannot span the endpoints, so both are scaled up
		// equally until they just do.
		double lambda = px * px / (a * a) + py * py / (b * b);
		if (lambda > 1) {
			a *= Math.sqrt(lambda);
			b *= Math.sqrt(lambda);
		}
		double num = a * a * b * b - a * a * py * py - b * b * px * px;
		double den = a * a * py * py + b * b * px * px;
		// The sign chooses which of the two candidate centres is used, and max(0, ...) keeps
		// rounding from producing a negative square root.
		double coef = (large == sweep ? -1 : 1) * Math.sqrt(Math.max(0, num / den));
		double qx = coef * a * py / b, qy = -coef * b * px / a;
		double cx = cos * qx - sin * qy + (x0 + x) / 2.0, cy = sin * qx + cos * qy + (y0 + y) / 2.0;
		double start = Math.atan2((py - qy) / b, (px - qx) / a);
		double delta = Math.atan2((-py - qy) / b, (-px - qx) / a) - start;
		// Forces the sweep direction: a positive angle when sweep is set and a negative one
		// otherwise.
		if (sweep && delta < 0) delta += 2 * Math.PI;
		else if (!sweep && delta > 0) delta -= 2 * Math.PI;
		// One cubic per started quarter turn: a half turn gives 2 segments and 100 degrees also
		// gives 2. The small epsilon keeps an exact multiple of a quarter turn from gaining an
		// extra segment through rounding.
		int segments = (int) Math.ceil(Math.abs(delta) / (Math.PI / 2) - 1e-6);
		double step = delta / Math.max(1, segments);
		// Control handle length on the unit circle for a segment of this angle, about 0.5523 for a
		// quarter turn.
		double k = 4.0 / 3.0 * Math.tan(step / 4);
		for (int i = 0; i < segments; i++) {
			double t1 = start + i * step, t2 = t1 + step;
			double[] p = {Math.cos(t1) - k * Math.sin(t1), Math.sin(t1) + k * Math.cos(t1),
					Math.cos(t2) + k * Math.sin(t2), Math.sin(t2) - k * Math.cos(t2),
					Math.cos(t2), Math.sin(t2)};
			float[] out = new float[6];
			// Each point is scaled to the ellipse radii, rotated by the x-axis angle and moved to
			// the centre.
			for (int j = 0; j < 6; j += 2) {
				double ex = p[j] * a, ey = p[j + 1] * b;
				out[j] = (float) (cos * ex - sin * ey + cx);
				out[j + 1] = (float) (sin * ex + cos * ey + cy);
			}
			path.cubicTo(out[0], out[1], out[2], out[3], out[4], out[5]);
		}
	}

	/**
	 * The three-digit hex form multiplies each digit by 17, so #f80 gives 255, 136, 0. An rgb()
	 * value with fewer than three numbers throws inside the try and gives null; everything else
	 * goes to Color.parseColor.
	 */
	private static Integer color(String value) {
		value = value.trim();
		try {
			if (value.startsWith("#") && value.length() == 4) {
				return Color.rgb(Integer.parseInt(value.substring(1, 2), 16) * 17,
						Integer.parseInt(value.substring(2, 3), 16) * 17, Integer.parseInt(value.substring(3, 4), 16) * 17);
			}
			if (value.startsWith("rgb(")) {
				float[] v = numbers(value.substring(4));
				return Color.rgb(Math.round(v[0]), Math.round(v[1]), Math.round(v[2]));
			}
			return Color.parseColor(value);
		} catch (RuntimeException e) {
			// gradients and unknown names keep the inherited colour
			return null;
		}
	}

	/**
	 * Composes the functions in order with preConcat, so the leftmost function is outermost:
	 * translate(10) scale(2) maps x to 2x + 10. A function with the wrong number of arguments, or
	 * with an unknown name, adds the identity.
	 */
	private static Matrix transform(String value) {
		Matrix matrix = new Matrix();
		Matcher m = TRANSFORM.matcher(value);
		while (m.find()) {
			float[] v = numbers(m.group(2));
			Matrix t = new Matrix();
			switch (m.group(1)) {
				case "matrix":
					// SVG lists a, b, c, d, e, f column by column, while Android takes the rows a
					// c e, b d f, 0 0 1.
					if (v.length == 6) t.setValues(new float[]{v[0], v[2], v[4], v[1], v[3], v[5], 0, 0, 1});
					break;
				case "translate":
					if (v.length > 0) t.setTranslate(v[0], v.length > 1 ? v[1] : 0);
					break;
				case "scale":
					if (v.length > 0) t.setScale(v[0], v.length > 1 ? v[1] : v[0]);
					break;
				case "rotate":
					if (v.length == 3) t.setRotate(v[0], v[1], v[2]);
					else if (v.length > 0) t.setRotate(v[0]);
					break;
				case "skewX":
					if (v.length > 0) t.setSkew((float) Math.tan(Math.toRadians(v[0])), 0);
					break;
				case "skewY":
					if (v.length > 0) t.setSkew(0, (float) Math.tan(Math.toRadians(v[0])));
					break;
			}
			matrix.preConcat(t);
		}
		return matrix;
	}

	/** Paint settings of an element, inherited from its parent. */
	private static class Style {
		Integer fill = Color.BLACK;
		Integer stroke;
		float strokeWidth = 1;
		float fillOpacity = 1;
		float strokeOpacity = 1;
		float opacity = 1;
		boolean hidden;
		boolean evenOdd;
		final Matrix matrix = new Matrix();

		/**
		 * Copies every inherited property except hidden; a hidden element's whole subtree is
		 * skipped in read(), so children never need that flag.
		 */
		Style(Style parent) {
			if (parent == null) return;
			fill = parent.fill;
			stroke = parent.stroke;
			strokeWidth = parent.strokeWidth;
			fillOpacity = parent.fillOpacity;
			strokeOpacity = parent.strokeOpacity;
			opacity = parent.opacity;
			evenOdd = parent.evenOdd;
			matrix.set(parent.matrix);
		}

		/**
		 * Presentation attributes are applied first and the style attribute after them, so a style
		 * declaration wins over an attribute of the same name. The element's transform is
		 * pre-concatenated, so it acts before the parent's.
		 */
		void read(XmlPullParser parser) {
			for (String name : new String[]{"fill", "stroke", "stroke-width", "opacity", "fill-opacity",
					"stroke-opacity", "fill-rule", "display", "visibility"}) {
				String value = parser.getAttributeValue(null, name);
				if (value != null) set(name, value);
			}
			String css = parser.getAttributeValue(null, "style");
			if (css != null) {
				for (String part : css.split(";")) {
					int colon = part.indexOf(':');
					if (colon > 0) set(part.substring(0, colon).trim(), part.substring(colon + 1).trim());
				}
			}
			String transform = parser.getAttributeValue(null, "transform");
			if (transform != null) matrix.preConcat(transform(transform));
		}

		private void set(String name, String value) {
			switch (name) {
				case "fill":
				case "stroke":
					// A colour that cannot be read leaves the inherited value; only the word none
					// clears it.
					Integer c = "none".equals(value) ? null : color(value);
					if (c == null && !"none".equals(value)) return;
					if ("fill".equals(name)) fill = c;
					else stroke = c;
					break;
				case "stroke-width":
					strokeWidth = length(value);
					break;
				case "opacity":
					// Opacity multiplies, so group opacity compounds: 0.5 inside 0.5 gives 0.25.
					// Fill and stroke opacity replace the inherited value instead.
					opacity *= length(value);
					break;
				case "fill-opacity":
					fillOpacity = length(value);
					break;
				case "stroke-opacity":
					strokeOpacity = length(value);
					break;
				case "fill-rule":
					evenOdd = "evenodd".equals(value);
					break;
				case "display":
				case "visibility":
					// Once set, hiding cannot be undone by a later declaration on the same
					// element.
					hidden |= "none".equals(value) || "hidden".equals(value);
					break;
			}
		}
	}

	private static class Shape {
		final String id;
		final Path path;
		final Integer fill;
		final Integer stroke;
		final float strokeWidth;

		Shape(String id, Path path, Style style) {
			this.id = id;
			this.path = path;
			// Opacity is folded into alpha at parse time: opaque black with fill-opacity 0.5 gets
			// alpha round(127.5) = 128.
			fill = style.fill == null ? null : withAlpha(style.fill, style.fillOpacity * style.opacity);
			stroke = style.stroke == null ? null : withAlpha(style.stroke, style.strokeOpacity * style.opacity);
			// The stroke width is scaled by the same transform as the path, because the path was
			// mapped before drawing; scale(2) turns width 1 into 2.
			strokeWidth = style.matrix.mapRadius(style.strokeWidth);
		}

		private static int withAlpha(int color, float opacity) {
			return Color.argb(Math.round(Color.alpha(color) * opacity), Color.red(color), Color.green(color), Color.blue(color));
		}
	}

	/** Reads numbers, commands and flags from path data and number lists. */
	private static class PathReader {
		private final String text;
		private int pos;

		PathReader(String text) {
			this.text = text;
		}

		/**
		 * Commas count as whitespace. Returns whether any text remains.
		 */
		boolean skipSeparators() {
			while (pos < text.length() && (Character.isWhitespace(text.charAt(pos)) || text.charAt(pos) == ',')) pos++;
			return pos < text.length();
		}

		/**
		 * A number starts with a digit, a sign or a dot; any other character is read as a command.
		 */
		boolean hasNumber() {
			if (!skipSeparators()) return false;
			char c = text.charAt(pos);
			return Character.isDigit(c) || c == '-' || c == '+' || c == '.';
		}

		char command() {
			return text.charAt(pos++);
		}

		/**
		 * A flag is a single character, so flags written without separators, as in 01, read
		 * correctly.
		 */
		boolean flag() {
			skipSeparators();
			return text.charAt(pos++) == '1';
		}

		/**
		 * Reads an optional sign, digits with at most one dot, and then an optional exponent. A
		 * second dot or a sign ends the number, so 1.5.5 reads as 1.5 and .5, and 10-5 reads as 10
		 * and -5.
		 */
		float number() {
			if (!hasNumber()) throw new IllegalArgumentException("number expected at " + pos + " in " + text);
			int start = pos;
			if (text.charAt(pos) == '-' || text.charAt(pos) == '+') pos++;
			boolean dot = false;
			while (pos < text.length()) {
				char c = text.charAt(pos);
				if (c == '.' && !dot) dot = true;
				else if (!Character.isDigit(c)) break;
				pos++;
			}
			if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
				pos++;
				if (pos < text.length() && (text.charAt(pos) == '-' || text.charAt(pos) == '+')) pos++;
				while (pos < text.length() && Character.isDigit(text.charAt(pos))) pos++;
			}
			return Float.parseFloat(text.substring(start, pos));
		}
	}
}
