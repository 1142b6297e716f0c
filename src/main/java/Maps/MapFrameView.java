package Maps;

/**
 * Map-specific frame contract layered on top of the generic {@link FrameView}.
 */
public interface MapFrameView extends FrameView {

    void setMap(Map map);

    int getCount();
}
