package com.calrovik.app.element;

import com.calrovik.app.enumeration.BlockfunctionType;

/**
 * Colour picker output of a light controller whose type is "Lumitech". It is shown and sent like
 * any other colour picker.
 */
public class BlockfunctionLumitechColorPicker extends BlockfunctionColorPicker {

    private static final long serialVersionUID = 1L;

    public BlockfunctionLumitechColorPicker(String name, String uuidAction, BlockfunctionType type) {
        super(name, uuidAction, type);
    }
}
