package Maps;

/**
 * The pointwise operations behind Ops: each applies one of the value ops
 * (AddOp, EqualsOp, SelectOp, ...) to every value of a map, or to the values
 * that two or three maps hold at the same place. The result has the layout
 * of its arguments: maps of per-key values (rows above the pixels) stay so.
 * The Ops method that calls each one is named in its comment.
 */
class MapOps {

	static final IdentityOp identityOp = new IdentityOp();
	static final GrayToArgbOp grayToArgbOp = new GrayToArgbOp();
	static final LogOp logOp = new LogOp();
	static final AbsoluteValueOp absOp = new AbsoluteValueOp();
	static final NegateOp negateOp = new NegateOp();
	static final SquareOp squareOp = new SquareOp();
	static final SqrtOp sqrtOp = new SqrtOp();
	static final IsZeroFlagOp notOp = new IsZeroFlagOp();
	static final IsZeroOp isZeroOp = new IsZeroOp();
	static final IsPositiveOp isPositiveOp = new IsPositiveOp();
	static final IsNegativeOp isNegativeOp = new IsNegativeOp();
	static final ShiftLeftOp shiftLeftOp = new ShiftLeftOp();
	static final ShiftRightOp shiftRightOp = new ShiftRightOp();
	static final BitTestOp bitTestOp = new BitTestOp();
	static final LogicalAndOp andOp = new LogicalAndOp();
	static final LogicalOrOp orOp = new LogicalOrOp();
	static final LogicalAndNotOp andNotOp = new LogicalAndNotOp();
	static final EqualsOp equalsOp = new EqualsOp();
	static final NotEqualsOp notEqualsOp = new NotEqualsOp();
	static final GreaterThanOp greaterOp = new GreaterThanOp();
	static final LessThanOp lessOp = new LessThanOp();
	static final GreaterOrEqualOp greaterOrEqualOp = new GreaterOrEqualOp();
	static final LessOrEqualOp lessOrEqualOp = new LessOrEqualOp();
	static final LessThanPositiveOp lessPositiveOp = new LessThanPositiveOp();
	static final InRangeOp inRangeOp = new InRangeOp();
	static final AddOp addOp = new AddOp();
	static final SubtractOp subtractOp = new SubtractOp();
	static final ModOp modOp = new ModOp();
	static final SafeDivideOp divideOp = new SafeDivideOp();
	static final MultiplyOp multiplyOp = new MultiplyOp();
	static final ScaleOp scaleOp = new ScaleOp();
	static final GuardedBinaryOp ceilDivOp = new GuardedBinaryOp();
	static final FloorToMultipleOp floorOp = new FloorToMultipleOp();
	static final MaxOp maxOp = new MaxOp();
	static final MinOp minOp = new MinOp();
	static final BitOrOp bitOrOp = new BitOrOp();
	static final BitAndOp bitAndOp = new BitAndOp();
	static final BitAndNotOp bitAndNotOp = new BitAndNotOp();
	static final ScaledRatioOp ratioOp = new ScaledRatioOp();
	static final Atan2Op atan2Op = new Atan2Op();
	static final CircularDistanceOp orientationDistanceOp = new CircularDistanceOp();
	static final CircularMidpointOp midpointOp = new CircularMidpointOp();
	static final RotatedSumOp majorAxisOp = new RotatedSumOp();
	static final RotatedDiffOp minorAxisOp = new RotatedDiffOp();
	static final AngleBinOp axisAngleOp = new AngleBinOp();
	static final BetweenOp betweenOp = new BetweenOp();
	static final PointAngleOp pointAngleOp = new PointAngleOp();
	static final PointDistanceOp pointDistanceOp = new PointDistanceOp();
	static final PositiveSelectOp gateOp = new PositiveSelectOp();
	static final SelectOp selectOp = new SelectOp();

	/** Direction difference on the full circle (0..180). */
	static final IntPairOp directionDistanceOp = new IntPairOp() {
		public int apply(int a, int b) {
			return GeoMath.circularDistance360(a, b);
		}
	};

	// ---------------------------------------------------------------- appliers

	/** op on every value of a. */
	static Map unary(IntUnaryOp op, Map a, String label) {
		Map c = new Map(a, label);
		DataGrid ra = a.topRow(), rc = c.topRow();
		int[] data = new int[ra.blockLength];
		for (int b = 0; b < ra.blockCount(); b++) {
			ra.readBlock(data, 0, b);
			for (int i = data.length - 1; i >= 0; i--)
				data[i] = op.apply(data[i]);
			rc.setBlock(data, 0, b);
		}
		return c;
	}

	/** op(value, k) on every value of a. */
	static Map withScalar(IntPairOp op, Map a, int k, String label) {
		return unary(new IntUnaryOp() {
			public int apply(int x) {
				return op.apply(x, k);
			}
		}, a, label);
	}

	/** op(k, value) on every value of a. */
	static Map scalarWith(IntPairOp op, int k, Map a, String label) {
		return unary(new IntUnaryOp() {
			public int apply(int x) {
				return op.apply(k, x);
			}
		}, a, label);
	}

	/** op(value of a, value of b) at every place, the two maps laid out alike. */
	static Map binary(IntPairOp op, Map a, Map b, String label) {
		Map c = new Map(a, b, label);
		DataGrid ra = a.rowFor(b), rb = b.rowFor(a), rc = c.topRow();
		int[] da = new int[ra.blockLength], db = new int[ra.blockLength];
		for (int k = 0; k < ra.blockCount(); k++) {
			ra.readBlock(da, 0, k);
			rb.readBlock(db, 0, k);
			for (int i = da.length - 1; i >= 0; i--)
				da[i] = op.apply(da[i], db[i]);
			rc.setBlock(da, 0, k);
		}
		return c;
	}

	/**
	 * op on the values of three maps at every place. Maps laid out alike are
	 * combined in their layout; otherwise the pixel values are combined.
	 */
	static Map ternary(IntTernaryOp op, Map a, Map b, Map c, String label) {
		int depth = a.highestRowIndex();
		if (depth == b.highestRowIndex() && depth == c.highestRowIndex()
				&& !a.hasBuilder() && !b.hasBuilder() && !c.hasBuilder()
				&& a.commonDepthPair(b, c) == depth) {
			Map r = new Map(a, label);
			DataGrid ra = a.topRow(), rb = b.topRow(), rcc = c.topRow(), rr = r.topRow();
			int[] da = new int[ra.blockLength], db = new int[ra.blockLength], dc = new int[ra.blockLength];
			for (int k = 0; k < ra.blockCount(); k++) {
				ra.readBlock(da, 0, k);
				rb.readBlock(db, 0, k);
				rcc.readBlock(dc, 0, k);
				for (int i = da.length - 1; i >= 0; i--)
					da[i] = op.apply(da[i], db[i], dc[i]);
				rr.setBlock(da, 0, k);
			}
			return r;
		}
		int[] da = a.firstRow().toIntArray(), db = b.firstRow().toIntArray(), dc = c.firstRow().toIntArray();
		for (int i = da.length - 1; i >= 0; i--)
			da[i] = op.apply(da[i], db[i], dc[i]);
		return pixelMap(a, da, label);
	}

	/** op on the values of a and b, with k as the third argument. */
	static Map binaryWith(IntTernaryOp op, Map a, Map b, int k, String label) {
		return binary(new IntPairOp() {
			public int apply(int x, int y) {
				return op.apply(x, y, k);
			}
		}, a, b, label);
	}

	/** A new map of the pixel values, one row per block. */
	static Map pixelMap(Map like, int[] values, String label) {
		return new Map(like.grid, label, new DataGrid(values, like.width, 1));
	}

	// ---------------------------------------------------------------- unary

	/** Ops.copy: the values unchanged. */
	static Map negate(Map arg) { return unary(identityOp, arg, "copy"); }

	/** Ops.rgb: each level as a grey ARGB colour. */
	static Map invert(Map arg) {
		Map c = unary(grayToArgbOp, arg, "rgb");
		c.colored = true;
		return c;
	}

	/** Ops.log: natural logarithm. */
	static Map sqrt2(Map arg) { return unary(logOp, arg, "log"); }

	/** Ops.abs: absolute value. */
	static Map square5(Map arg) { return unary(absOp, arg, "abs"); }

	/** Ops.neg: negated value. */
	static Map log3(Map arg) { return unary(negateOp, arg, "neg"); }

	/** Ops.sqr: squared value. */
	static Map exp(Map arg) { return unary(squareOp, arg, "sqr"); }

	/** Ops.sqrt: square root. */
	static Map abs2(Map arg) { return unary(sqrtOp, arg, "sqrt"); }

	/** Ops.not: 1 where the value is 0, else 0. */
	static Map sign3(Map c) { return unary(notOp, c, "not"); }

	/** Ops.zerop: 1 where the value is 0. */
	static Map equalize(Map p) { return unary(isZeroOp, p, "zerop"); }

	/** Ops.plusp: 1 where the value is positive. */
	static Map mirror(Map p) { return unary(isPositiveOp, p, "plusp"); }

	/** Ops.minusp: 1 where the value is negative. */
	static Map transpose(Map p) { return unary(isNegativeOp, p, "minusp"); }

	/** Ops.random: a random value below bound at every place. */
	static Map cropRect(Map p, int bound) {
		RandomIntOp op = new RandomIntOp();
		op.bound = bound;
		return unary(op, p, "random");
	}

	/** Ops.pointwise: 1 at every pixel whose value is not 0. */
	static Map copyIfMasked(Map p) {
		int[] values = p.firstRow().toIntArray();
		for (int i = values.length - 1; i >= 0; i--)
			values[i] = values[i] != 0 ? 1 : 0;
		return pixelMap(p, values, "pointwise");
	}

	// ---------------------------------------------------------------- with a number

	/** Ops.lshift: shifted left by bits. */
	static Map threshold(Map a, int bits) { return withScalar(shiftLeftOp, a, bits, "lshift"); }

	/** Ops.rshift: shifted right by bits. */
	static Map clamp(Map a, int bits) { return withScalar(shiftRightOp, a, bits, "rshift"); }

	/** Ops.bit: bit i of the value. */
	static Map gamma(Map a, int i) { return withScalar(bitTestOp, a, i, "bit"); }

	/** Ops.eq: 1 where the value equals p. */
	static Map divideScalar(Map c, int p) { return withScalar(equalsOp, c, p, "eq"); }

	/** Ops.neq: 1 where the value differs from p. */
	static Map andScalar(Map c, int p) { return withScalar(notEqualsOp, c, p, "neq"); }

	/** Ops.gt: 1 where the value is greater than p. */
	static Map orScalar(Map c, int p) { return withScalar(greaterOp, c, p, "gt"); }

	/** Ops.lt: 1 where the value is less than p. */
	static Map moduloScalar(Map c, int p) { return withScalar(lessOp, c, p, "lt"); }

	/** Ops.geq: 1 where the value is at least p. */
	static Map powerScalar(Map c, int p) { return withScalar(greaterOrEqualOp, c, p, "geq"); }

	/** Ops.leq: 1 where the value is at most p. */
	static Map shiftScalar(Map c, int p) { return withScalar(lessOrEqualOp, c, p, "leq"); }

	/** Ops.ltgz: 1 where the value is positive and less than p. */
	static Map xorScalar(Map c, int p) { return withScalar(lessPositiveOp, c, p, "ltgz"); }

	/** Ops.btw: 1 where min <= value < max. */
	static Map setPixelRange(Map c, int min, int max) {
		return unary(new IntUnaryOp() {
			public int apply(int x) {
				return inRangeOp.apply(x, min, max);
			}
		}, c, "btw");
	}

	/** Ops.add: value plus p. */
	static Map minScalar(Map c, int p) { return withScalar(addOp, c, p, "add"); }

	/** Ops.sub: value minus p. */
	static Map maxScalar(Map c, int p) { return withScalar(subtractOp, c, p, "sub"); }

	/** Ops.sub(int, Map): c minus the value. */
	static Map addToScalar(int c, Map p) { return scalarWith(subtractOp, c, p, "sub"); }

	/** Ops.mod: value modulo p. */
	static Map scaleScalar(Map c, int p) { return withScalar(modOp, c, p, "mod"); }

	/** Ops.div: value divided by p (0 for p = 0). */
	static Map rotateScalar(Map c, int p) { return withScalar(divideOp, c, p, "div"); }

	/** Ops.mul: value times p. */
	static Map blurScalar(Map c, int p) { return withScalar(multiplyOp, c, p, "mul"); }

	/** Ops.mul(Map, float): value times p, truncated. */
	static Map scale(Map c, float p) {
		return unary(new IntUnaryOp() {
			public int apply(int x) {
				return scaleOp.apply(x, p);
			}
		}, c, "mul");
	}

	/** Ops.ceil: value divided by p, rounded up. */
	static Map sharpenScalar(Map c, int p) { return withScalar(ceilDivOp, c, p, "ceil"); }

	/** Ops.quantize: value rounded down to a multiple of p. */
	static Map dilateScalar(Map c, int p) { return withScalar(floorOp, c, p, "quantize"); }

	/** Ops.max: the larger of value and q. */
	static Map erodeScalar(Map p, int q) { return withScalar(maxOp, p, q, "max"); }

	/** Ops.min: the smaller of value and q. */
	static Map tintScalar(Map p, int q) { return withScalar(minOp, p, q, "min"); }

	/** Ops.bitor: value | q. */
	static Map contrastScalar(Map p, int q) { return withScalar(bitOrOp, p, q, "bitor"); }

	/** Ops.bitand: value & q. */
	static Map brightnessScalar(Map p, int q) { return withScalar(bitAndOp, p, q, "bitand"); }

	/** Ops.bitclr: value & ~q. */
	static Map hueScalar(Map p, int q) { return withScalar(bitAndNotOp, p, q, "bitclr"); }

	/** Ops.normalize(Map, int, int): value / y * p. */
	static Map offsetBy(Map x, int y, int p) {
		return unary(new IntUnaryOp() {
			public int apply(int v) {
				return ratioOp.apply(v, y, p);
			}
		}, x, "normalize");
	}

	/** Ops.osub(Map, int): orientation difference (0..90) to p. */
	static Map saturationScalar(Map c, int p) { return withScalar(orientationDistanceOp, c, p, "osub"); }

	/** Ops.osub(int, Map): orientation difference (0..90) of p to the value. */
	static Map subtractFromScalar(int p, Map c) { return scalarWith(orientationDistanceOp, p, c, "osub"); }

	/** Ops.gate(int, Map): c where the value is positive, else 0. */
	static Map projectFromScalar(int c, Map p) { return scalarWith(gateOp, c, p, "gate"); }

	/** Ops.ifelse(Map, int, int): x where p is positive, else y. */
	static Map cropScalar(Map p, int x, int y) {
		return unary(new IntUnaryOp() {
			public int apply(int v) {
				return selectOp.apply(v, x, y);
			}
		}, p, "ifelse");
	}

	// ---------------------------------------------------------------- two maps

	/** Ops.and: 1 where both are 1. */
	static Map add2(Map c, Map p) { return binary(andOp, c, p, "and"); }

	/** Ops.or: 1 where either is 1. */
	static Map subtract(Map c, Map p) { return binary(orOp, c, p, "or"); }

	/** Ops.andNot: 1 where c is 1 and p is 0. */
	static Map multiply(Map c, Map p) { return binary(andNotOp, c, p, "andNot"); }

	/** Ops.xor: 1 where the two flags differ. */
	static Map difference2(Map c, Map p) { return binary(notEqualsOp, c, p, "xor"); }

	/** Ops.eq: 1 where the values are equal. */
	static Map divide(Map c, Map p) { return binary(equalsOp, c, p, "eq"); }

	/** Ops.neq: 1 where the values differ. */
	static Map minimum(Map c, Map p) { return binary(notEqualsOp, c, p, "neq"); }

	/** Ops.gt: 1 where c is greater. */
	static Map maximum(Map c, Map p) { return binary(greaterOp, c, p, "gt"); }

	/** Ops.lt: 1 where c is less. */
	static Map modulo(Map c, Map p) { return binary(lessOp, c, p, "lt"); }

	/** Ops.geq: 1 where c is at least p. */
	static Map power(Map c, Map p) { return binary(greaterOrEqualOp, c, p, "geq"); }

	/** Ops.leq: 1 where c is at most p. */
	static Map bitwiseAnd(Map c, Map p) { return binary(lessOrEqualOp, c, p, "leq"); }

	/** Ops.ltgz: 1 where c is positive and less than p. */
	static Map bitwiseOr(Map c, Map p) { return binary(lessPositiveOp, c, p, "ltgz"); }

	/** Ops.add: the sum. */
	static Map bitwiseXor(Map c, Map p) { return binary(addOp, c, p, "add"); }

	/** Ops.sub: the difference. */
	static Map shift(Map c, Map p) { return binary(subtractOp, c, p, "sub"); }

	/** Ops.mod: c modulo p. */
	static Map mean(Map c, Map p) { return binary(modOp, c, p, "mod"); }

	/** Ops.div: c divided by p (0 where p is 0). */
	static Map median2(Map c, Map p) { return binary(divideOp, c, p, "div"); }

	/** Ops.mul: the product. */
	static Map blend(Map c, Map p) { return binary(multiplyOp, c, p, "mul"); }

	/** Ops.ceil: c divided by p, rounded up. */
	static Map warp(Map c, Map p) { return binary(ceilDivOp, c, p, "ceil"); }

	/** Ops.quantize: c rounded down to a multiple of p. */
	static Map mask(Map c, Map p) { return binary(floorOp, c, p, "quantize"); }

	/** Ops.max: the larger value. */
	static Map tint(Map p, Map q) { return binary(maxOp, p, q, "max"); }

	/** Ops.min: the smaller value. */
	static Map dilate(Map p, Map q) { return binary(minOp, p, q, "min"); }

	/** Ops.bitor: p | q. */
	static Map erode(Map p, Map q) { return binary(bitOrOp, p, q, "bitor"); }

	/** Ops.bitand: p & q. */
	static Map gradient(Map p, Map q) { return binary(bitAndOp, p, q, "bitand"); }

	/** Ops.bitclr: p & ~q. */
	static Map laplace(Map p, Map q) { return binary(bitAndNotOp, p, q, "bitclr"); }

	/** Ops.normalize(Map, Map, int): x / y * p. */
	static Map blendScalar(Map x, Map y, int p) { return binaryWith(ratioOp, x, y, p, "normalize"); }

	/** Ops.atand: the compass angle (0..359) of the vector (x, y). */
	static Map sobel2(Map y, Map x) { return binary(atan2Op, y, x, "atand"); }

	/** Ops.osub: the difference of two orientations (0..90). */
	static Map contrast(Map err, Map cor) { return binary(orientationDistanceOp, err, cor, "osub"); }

	/** Ops.osub2: the difference of two directions (0..180). */
	static Map brightness(Map err, Map cor) { return binary(directionDistanceOp, err, cor, "osub2"); }

	/** Ops.omean: the angle halfway between two directions. */
	static Map hue2(Map err, Map cor) { return binary(midpointOp, err, cor, "omean"); }

	/** Ops.rayDir(Map, Map): the compass angle from pixel p to pixel t. */
	static Map rotateMap(Map p, Map t) { return binaryWith(pointAngleOp, p, t, p.width, "rayDir"); }

	/** Ops.rayDist: the distance from pixel p to pixel q. */
	static Map equalizeTo(Map p, Map q) { return binaryWith(pointDistanceOp, p, q, p.width, "rayDist"); }

	/** Ops.gate: c where p is positive, else 0. */
	static Map interpolate(Map c, Map p) { return binary(gateOp, c, p, "gate"); }

	/** Ops.ifelse(Map, int, Map): x where p is positive, else y. */
	static Map maskScalar(Map p, int x, Map y) {
		return binary(new IntPairOp() {
			public int apply(int v, int w) {
				return selectOp.apply(v, x, w);
			}
		}, p, y, "ifelse");
	}

	/** Ops.ifelse(Map, Map, int): x where p is positive, else y. */
	static Map offsetMap(Map p, Map x, int y) {
		return binary(new IntPairOp() {
			public int apply(int v, int w) {
				return selectOp.apply(v, w, y);
			}
		}, p, x, "ifelse");
	}

	/** Ops.rotateX: x component of (nx, x) turned by rotdir degrees. */
	static Map rotateBy(Map nx, Map x, int rotdir) {
		RotateXOp op = new RotateXOp();
		op.cosine = Math.cos(GeoMath.degreesToRadians(rotdir));
		op.sine = Math.sin(GeoMath.degreesToRadians(rotdir));
		return binary(op, nx, x, "rotateX");
	}

	/** Ops.rotateY: y component of (ny, y) turned by rotdir degrees. */
	static Map rotateByCos(Map ny, Map y, int rotdir) {
		RotateYOp op = new RotateYOp();
		op.cosine = Math.cos(GeoMath.degreesToRadians(rotdir));
		op.sine = Math.sin(GeoMath.degreesToRadians(rotdir));
		return binary(op, ny, y, "rotateY");
	}

	/** Ops.hsvX: x position on the colour wheel of hue nh and value vy (periods ri, ci). */
	static Map resizeTo(Map nh, Map vy, int ri, int ci) {
		CosineWaveOp op = new CosineWaveOp();
		op.periodX = ri;
		op.periodY = ci;
		op.width = nh.width;
		op.height = nh.height;
		return binary(op, nh, vy, "hsvX");
	}

	/** Ops.hsvY: y position on the colour wheel of hue nv and value nx (periods ri, ci). */
	static Map resampleTo(Map nv, Map nx, int ri, int ci) {
		SineWaveOp op = new SineWaveOp();
		op.periodX = ri;
		op.periodY = ci;
		op.width = nv.width;
		op.height = nv.height;
		return binary(op, nv, nx, "hsvY");
	}

	// ---------------------------------------------------------------- one map, position

	/** Ops.rayDir(Map): the compass angle from each pixel to the pixel it points to. */
	static Map padToMatch(Map p) {
		int[] ptr = p.firstRow().toIntArray();
		for (int i = ptr.length - 1; i >= 0; i--)
			ptr[i] = GeoMath.pointAngle(i, ptr[i], p.width);
		return pixelMap(p, ptr, "rayDir");
	}

	/** Ops.rayDirRev: the compass angle from the pixel pointed to back to each pixel. */
	static Map cropToMatch(Map p) {
		int[] ptr = p.firstRow().toIntArray();
		for (int i = ptr.length - 1; i >= 0; i--)
			ptr[i] = GeoMath.pointAngle(ptr[i], i, p.width);
		return pixelMap(p, ptr, "rayDirRev");
	}

	// ---------------------------------------------------------------- three maps

	/** Ops.normalize(Map, Map, Map): x / y * p. */
	static Map blendThree(Map x, Map y, Map p) { return ternary(ratioOp, x, y, p, "normalize"); }

	/** Ops.emax: the major axis of the second moments (a, b, c). */
	static Map warpThree(Map x, Map y, Map p) { return ternary(majorAxisOp, x, y, p, "emax"); }

	/** Ops.emin: the minor axis of the second moments (a, b, c). */
	static Map maskThree(Map x, Map y, Map p) { return ternary(minorAxisOp, x, y, p, "emin"); }

	/** Ops.ali: the orientation of the major axis, in half-degree bins. */
	static Map tintThree(Map x, Map y, Map p) { return ternary(axisAngleOp, x, y, p, "ali"); }

	/** Ops.obtwn: 1 where the direction x lies between the directions y and p. */
	static Map mixThree(Map x, Map y, Map p) { return ternary(betweenOp, x, y, p, "obtwn"); }

	/** Ops.ifelse(Map, Map, Map): x where p is positive, else y. */
	static Map maskFrom(Map p, Map x, Map y) { return ternary(selectOp, p, x, y, "ifelse"); }

	/** Ops.hsX: x position on the colour wheel of hue, saturation and value. */
	static Map translateBy(Map hx, Map sy, Map ny, int period) {
		CosineWave3dOp op = new CosineWave3dOp();
		op.period = period;
		op.width = hx.width;
		op.height = hx.height;
		return ternary(op, hx, sy, ny, "hsX");
	}

	/** Ops.hsY: y position on the colour wheel of hue, saturation and value. */
	static Map shearBy(Map sy, Map nx, Map ny, int period) {
		SineWave3dOp op = new SineWave3dOp();
		op.period = period;
		op.width = sy.width;
		op.height = sy.height;
		return ternary(op, sy, nx, ny, "hsY");
	}

	// ---------------------------------------------------------------- single values

	/** Ops.setPixel(Map, int, int, int): sets pixel (x, y) to k. */
	static void setPixel2(Map e, int x, int y, int k) {
		e.firstRow().setValueAt(y * e.width + x, k);
	}

	/** Ops.setPixel(Map, int, int): sets pixel i to k. */
	static void setRow(Map e, int i, int k) {
		e.firstRow().setValueAt(i, k);
	}

	/** Ops.setValue: sets entry i of the top row to k. */
	static void setColumn(Map e, int i, int k) {
		e.topRow().setValueAt(i, k);
	}

	/** Ops.getPixel(Map, int, int): the value of pixel (x, y). */
	static int getPixel2(Map map, int x, int y) {
		return map.firstRow().getValueAt(y * map.width + x);
	}

	/** Ops.getPixel(Map, int): the value of pixel i. */
	static int pixelAt(Map map, int i) {
		return map.firstRow().getValueAt(i);
	}

	/** Ops.getValue: entry i of the top row. */
	static int pixelAtRow(Map map, int i) {
		return map.topRow().getValueAt(i);
	}
}
