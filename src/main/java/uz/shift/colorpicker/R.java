package uz.shift.colorpicker;

/** Auto-generated resource identifiers. */
public final class R {

    public static final class attr {
        public static final int colors = 0x7f010198;
        public static final int orientation = 0x7f010197;
        public static final int selectedColorIndex = 0x7f010199;
    }

    public static final class id {
        public static final int horizontal = 0x7f0d005b;
        public static final int vertical = 0x7f0d005c;
    }

    public static final class styleable {
        // aapt resource value: 1
        public static final int LineColorPicker_colors = 0x01;
        // aapt resource value: 0
        public static final int LineColorPicker_orientation = 0x00;
        // aapt resource value: 2
        public static final int LineColorPicker_selectedColorIndex = 0x02;
        public static final int[] LineColorPicker = {
            0x7f010197, 0x7f010198, 0x7f010199
        };
    }
}
