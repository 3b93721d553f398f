/*
 * Holds a light's color as one Android ARGB int and converts it to and from the forms the app
 * exchanges. It handles a brightness-only change, a color temperature in kelvin mapped onto a hue
 * and saturation band, and a packed decimal of red, green and blue percentages.
 * makeColorTemperatereValue and getColorTempCursorPosition are inverse mappings over the same
 * three bands, and makeRgbColorValue pairs with the static getRed, getGreen and getBlue.
 */
package com.calrovik.app.element;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.calrovik.app.enumeration.BlockfunctionDisplayType;
import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.ui.BFColorPickerActivity;
import com.calrovik.app.ui.view.BFCellColorPicker;

public class BlockfunctionColorPicker extends Blockfunction {

    private static final long serialVersionUID = 3409050988317225329L;
    public static String OutputIndexIdentifier = "OUTPUT";

    protected int mCurrentColor;

    /**
     * Color saved when brightness drops to 0 and restored on the next nonzero brightness; 0 means
     * nothing is saved, and colors built through HSVToColor or rgb are opaque, so they are never
     * 0.
     */
    private int tmpColor = 0;
    private float[] currentColorHsv = new float[3];
    // a third of the 2700K..6500K color temperature range
    private float oneThird = (6500 - 2700) / 3;

    public BlockfunctionColorPicker(String name, String uuidAction, BlockfunctionType type) {
        super(name, uuidAction, type);
        this.functionCellClass = BFCellColorPicker.class;
        this.detailActivityClass = BFColorPickerActivity.class;
    }

    @Override
    public Intent getActivityIntent(Context context) {
        Intent intent = super.getActivityIntent(context);

        String uuid = uuidAction;
        int outputIndex = 0;
        // An action such as "abc/AI2" sends UUID "abc" with output 2, and "abc/AI" leaves the
        // output at 0.
        if(uuid.contains("/")){
            String[] parts = uuid.split("/");
            uuid = parts[0];
            parts[1] = parts[1].replace("AI", "");
            if(parts[1].length() > 0)
                outputIndex = Integer.parseInt(parts[1]);;
        }
        intent.putExtra("UUID", uuid);
        intent.putExtra(OutputIndexIdentifier, outputIndex);
        return intent;
    }

    @Override
    public BlockfunctionDisplayType getDisplayType() {
        return BlockfunctionDisplayType.Overview;
    }

    /**
     * Replaces only the HSV value (0..1) of the current color. Going to 0 first saves the color,
     * because black no longer carries its hue, and the next v > 0 rebuilds from the saved color
     * instead of from black.
     */
    public void setBrightness(float v){
        if(v == 0 && mCurrentColor != Color.BLACK)
            tmpColor = mCurrentColor;

        float[] val = new float[3];
        Color.colorToHSV(mCurrentColor,val);
        val[2] = v;
        mCurrentColor = Color.HSVToColor(val);

        if(v > 0 && tmpColor != 0){
            mCurrentColor = tmpColor;
            tmpColor = 0;
            float[] val2 = new float[3];
            Color.colorToHSV(mCurrentColor,val2);
            val2[2] = v;
            mCurrentColor = Color.HSVToColor(val2);
        }
    }

    public int getColor(){
        return mCurrentColor;
    }

    public void setColor(int red, int green, int blue){
        this.mCurrentColor = Color.rgb(red, green, blue);
    }

    public void setColor(int rgb){
        this.mCurrentColor = rgb;
    }

    public int getWhiteColor(){
        return Color.WHITE;
    }

    public boolean isOn(){
        return mCurrentColor != Color.BLACK;
    }

    public String makeColorTemperatereValue(float br, float melange){
        // Below 3966 K the hue is amber 43, with saturation falling from 0.75 at 2700 K to 0; for
        // example, 3333 K gives (75 - 633*75/1266)/100 = 0.375. Inside the middle band the color
        // is white, and up to 6500 K the hue is blue 200, with saturation falling from 0.40 to 0.
        // Above 6500 K no branch runs and the HSV left from the previous call is reused; br is a
        // 0..100 percent.
        if(melange < 2700+oneThird){
            currentColorHsv[0] = 43;
            currentColorHsv[1] = (75-(melange-2700)*75/oneThird)/100;
            currentColorHsv[2] = br/100.0f;
        }else if(melange >= 2700+oneThird && melange <= 6500-oneThird){
            currentColorHsv[0] = 0;
            currentColorHsv[1] = 0;
            currentColorHsv[2] = br/100.0f;
        }else if(melange > 6500-oneThird && melange <= 6500){
            currentColorHsv[0] = 200;
            currentColorHsv[1] = (40-(melange-(6500-oneThird))*40/oneThird)/100;
            currentColorHsv[2] = br/100.0f;
        }
        mCurrentColor = Color.HSVToColor(currentColorHsv);
        return makeRgbColorValue();
    }

    // encodes the color as percentages: blue * 1000000 + green * 1000 + red
    public String makeRgbColorValue(){
        // Channels scale to 0..100 with truncation, so 255, 128, 0 becomes 100, 50, 0 and the
        // string "50100".
        int r = Color.red(mCurrentColor)*100/255;
        int g = Color.green(mCurrentColor)*100/255;
        int b = Color.blue(mCurrentColor)*100/255;
        String result = String.valueOf(r+g*1000+b*1000000);
        return result;
    }

    public static int getRed(int color){
        // The reverse scaling loses precision: 50 comes back as 127, not 128.
        return (color%1000)*255/100;
    }

    public static int getGreen(int color){
        return ((color%1000000)/1000)*255/100;
    }

    public static int getBlue(int color){
        return (color/1000000)*255/100;
    }

    public float getColorTempCursorPosition(float[] hsv){

        float hue = hsv[0];
        float sat = hsv[1];
        // Inverts the temperature mapping, so hue 43 with saturation 0.375 returns 2700 + 1266 -
        // 633 = 3333; saturation 0 in either colored band returns that band's outer bound before
        // the white case is tested.
        if(hue >= 39 && hue <= 47 && sat >= 0 && sat <= 0.75 ){

            float meValue = oneThird-oneThird*sat/0.75f+2700;
            return meValue;
        }
        else if(hue >= 180 && hue <= 220 && sat >= 0 && sat <= 0.4){
            float meValue = (oneThird)-oneThird*sat/0.4f+(6500-oneThird);
            return meValue;
        }
        // White reads back as the fixed 4600, and any color outside the bands gives -1.
        if(hue == 0 && sat == 0){
            return 4600;
        }
        return -1;
    }
}
