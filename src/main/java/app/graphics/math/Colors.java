package app.graphics.math;

public final class Colors {

    public static final Color2 TRANSPARENT;
    public static final Color2 BLACK;
    public static final Color2 WHITE;
    public static final Color2 BLUE;
    public static final Color2 GREEN;
    public static final Color2 BLUE_ALT;
    public static final Color2 FOREST;
    public static final Color2 MAGENTA;

    // colors without a field are built here but never kept
    static {
        TRANSPARENT = new  Color2(0f, 0f, 0f, 0f);
        BLACK       = new  Color2(0f, 0f, 0f, 1f);
        WHITE       = new  Color2(1f, 1f, 1f, 1f);
        new  Color2(.5f, .5f, .5f, 1f);
        // Color2(int) reads 0x0000FFFF as blue 255, alpha 255, so this BLUE holds pure blue;
        // BLUE_ALT holds 0,0,1,1.
        BLUE        = new  Color2(0x0000FFFF);
        new  Color2(0xB22222FF);
        GREEN       = new  Color2(0x00FF00FF);

        BLUE_ALT    = new  Color2(0f, 0f, 1f, 1f);
        // Green is 8f, outside 0..1; Color2 stores channels without clamping.
        new  Color2(0.4f, 8f, 1f, 1f);
        FOREST      = new  Color2(0.17f, 0.5f, 0.2f,1f);
        MAGENTA     = new  Color2(1f, 0f, 1f, 1f);
        new  Color2(0.65f, 0.2f, 0.24f,1f);
        new  Color2(0.1f, 0.15f, 0.69f,1f);
        new  Color2(0x663B0FFF);
        new  Color2(0xAB8E27FF);
        new  Color2(0.86f, 0.81f, 0.66f, 1f);
    }
}
