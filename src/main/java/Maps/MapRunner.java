package Maps;

public class MapRunner extends Ops {

    /**
     * Dithers the loaded image map and converts the result with the given parameters.
     */
    public static MapBundle buildResult(ImageMap map, MapParameters p) {
        map.load();
        int[] colors = map.firstRow().toIntArray();
        Map result = Dither.ditherToMap(map, colors, map.getWidth(), map.getHeight(), p.maxIterations, p.previousWeight);
        return ImageSaver.convert(result, p);
    }
}
