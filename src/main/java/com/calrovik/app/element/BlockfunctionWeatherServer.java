package com.calrovik.app.element;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.calrovik.app.App;
import com.calrovik.app.BinaryDownloader;
import com.calrovik.app.ImageReceiver;
import com.calrovik.app.LoxLog;
import com.calrovik.app.R;
import com.calrovik.app.StructureParser;
import com.calrovik.app.element.weather.WeatherDay;
import com.calrovik.app.element.weather.WeatherSymbol;
import com.calrovik.app.enumeration.BlockfunctionDisplayType;
import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.ui.view.weather.WeatherFieldSymbolView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.xml.sax.Attributes;

/**
 * @brief BF data container class for weather server
 */
public class BlockfunctionWeatherServer extends Blockfunction implements StructureParser.StructurePartReader,
        BinaryDownloader.BinaryDownloaderEventListener {

    //----------------------------------------------
    // constants

    // identifiers
    public static final String ElementIdentifierStateSunrise = "StateSunrise";
    public static final String ElementIdentifierStateSunset = "StateSunset";
    public static final String ElementIdentifierStateForecastDate = "StateForecastDate";
    public static final String ElementIdentifierActual = "Actual";
    public static final String ElementIdentifierSymbolText = "SymbolText";

    public static final String AttributeIdentifierLocation = "Location";
    public static final String AttributeIdentifierNumber = "Nr";
    public static final String AttributeIdentifierText = "Text";

    private static final long serialVersionUID = -5943835187649706357L;
    //----------------------------------------------
    // instance variables
    public String uuidStateSunrise;
    public String uuidStateSunset;
    public String uuidStateForecastDate;
    private List<WeatherDay> days;
    private WeatherDay actual;
    private String location;
    private Map<Integer, WeatherSymbol> mSymbols;
    private transient Map<String, List<ImageReceiver>> imgReceivers;
    private transient Queue<String> pendingUrls;

    /**
     * @brief Constructor for weather server blockfunction element class
     */
    protected BlockfunctionWeatherServer(String name, String auuid, BlockfunctionType bfType) {
        super(name, auuid, bfType);
        this.days = new ArrayList<>();
        this.mSymbols = new HashMap<>();
    }

    /**
     * @brief instance initialization method.
     * <p/>
     * Initialises temporary variables and adds default symbols (n/a symbols).
     */
    public void initialize() {
        Resources r = App.getContext().getResources();

        // prepare nameless symbol
        if (mSymbols == null) {
            mSymbols = new HashMap<>();
        }
        mSymbols.put(0, new WeatherSymbol(0,
                BitmapFactory.decodeResource(r, R.drawable.minus_white),
                BitmapFactory.decodeResource(r, R.drawable.minus_green),
                "n/a"));

        this.pendingUrls = new LinkedList<>();
        this.imgReceivers = new HashMap<>();
    }


    //----------------------------------------------
    // public methods

    public String getLocation() {
        return this.location;
    }

    /**
     * @param id The symbol id to acquire the corresponding text for.
     * @return The symbol text for the symbol specified by <b>id</b>.
     * @note If there is no matching symbol, an empty string is returned.
     */
    public String getSymbolText(int id) {
        WeatherSymbol symbol = this.mSymbols.get(id);
        String text;
        text = symbol != null ? symbol.getText() : "";
        return text.toUpperCase();
    }

    public Drawable getSymbolDrawable(WeatherFieldSymbolView v, int id, boolean isWhite, boolean isDay) {
        String szImg = buildName(id, isWhite, isDay);
        Drawable ret;
        Context c = v.getContext().getApplicationContext();

        Resources r = c.getResources();
        int resourceId = r.getIdentifier(szImg, "drawable",
                "com.calrovik.app");
        ret = r.getDrawable(resourceId);

        return ret;
    }

    private String buildName(int id, boolean isWhite, boolean isDay) {
        char colour = isWhite ? 'w' : 'g';
        // night variant ('n') only exists for some symbols, all others use the day variant ('d')
        int intensity = (!isDay && (id <= 7) && (id != 5)) ? 'n' : 'd';
        return String.format("weather_%02d_%s%s", (id - 1), colour, (char) intensity);
    }

    /**
     * @brief Returns the symbol (icon) with the id <b>id</b>.
     * If the symbol is not loaded, a download is requested and the
     * nameless (n/a) symbol is returned.
     *
     * @param id The id of the symbol (icon) to acquire. NOT THE SPECIFIC ONE! Only
     *           the index (the relative name).
     * @return The acquired symbol, as bitmap object if available, if not
     * the nameless symbol.
     */
    public Bitmap getSymbol(WeatherFieldSymbolView v, int id, boolean isWhite, boolean isDay) {
        WeatherSymbol symbol;
        symbol = this.mSymbols.get(id);
        Bitmap bitmap;

        // check if symbol exists
        if (symbol != null) {
            // check if symbol contains the requested image
            if ((bitmap = symbol.getSymbol(isWhite, isDay)) != null) {
                // if the image exists return it.
                return bitmap;
            }
        }

        // add the url to the download handler
        String url;
        url = this.buildUrl(id, isWhite, isDay);

        // record receiver to update it later.
        List<ImageReceiver> tmpReceiver;
        if ((tmpReceiver = this.imgReceivers.get(url)) != null) {
            tmpReceiver.add(v);
        } else {
            List<ImageReceiver> newReceivers = new ArrayList<>();
            newReceivers.add(v);
            this.imgReceivers.put(url, newReceivers);
            // add the download job
            BinaryDownloader.getDownloader().addJob(this, url);
        }

        // fall back to the nameless weather icon
        symbol = this.mSymbols.get(0);
        bitmap = symbol.getSymbol(isWhite, isDay);

        // return nameless weather icon
        return bitmap;
    }

    /**
     * @param id      The id of the symbol to acquire the url for.
     * @param isWhite Indicates whether the symbol should be of the colour white or green
     * @param isDay   indicates whether the weather symbol corresponds to day or not.
     * @return The url to the weather symbol, located at location directory containing
     * the id. (ie. weather/weather_02_wd.png).
     */
    @SuppressWarnings("ConstantConditions")
    private String buildUrl(int id, boolean isWhite, boolean isDay) {
        String theURL = null;

        char colour = isWhite ? 'w' : 'g';
        int intensity = (!isDay && (id <= 7) && (id != 5)) ? 'n' : 'd';

        theURL = String.format("weather/weather_%02d_%s%s.png", (id - 1), colour, (char) intensity);
        return theURL;
    }

    /**
     * @return The weather data relevant for today. {@code null} if it
     * wasn't yet loaded.
     */
    public WeatherDay getActual() {
        return this.actual;
    }

    /**
     * @param index Specifies which day to return. Fetches the n-th element
     *              from the days list.
     * @return The specific weather day, as weather day object.
     */
    public WeatherDay getDay(int index) {
        return this.days.get(index);
    }

    public String getSunriseUUID() {
        return this.uuidStateSunrise;
    }

    public String getSunsetUUID() {
        return this.uuidStateSunset;
    }

    @Override
    public void setBlockfunctionState(String stateIdentifier, Attributes attrs) {
        // do nothing for weatherserver
    }

    @Override
    public void setBlockfunctionElement(String elementIdentifier, Attributes attrs) {
        // do nothing for weatherserver
    }

    @Override
    public void processAdditionalAttributes(Attributes attrs) {
        this.location = attrs.getValue(AttributeIdentifierLocation);
    }

    @Override
    public BlockfunctionDisplayType getDisplayType() {
        return BlockfunctionDisplayType.Overview;
    }

    @Override
    public StructureParser.StructurePartReader read(String elem, Attributes attrs) {

        StructureParser.StructurePartReader next = null;
        if (elem.equals("Day")) {
            next = WeatherDay.getDay(attrs);
            this.days.add((WeatherDay) next);

        } else if (elem.equals(ElementIdentifierStateSunrise)) {
            this.uuidStateSunrise = attrs.getValue("UUID");

        } else if (elem.equals(ElementIdentifierStateSunset)) {
            this.uuidStateSunset = attrs.getValue("UUID");

        } else if (elem.equals(ElementIdentifierStateForecastDate)) {
            this.uuidStateForecastDate = attrs.getValue("UUID");

        } else if (elem.equals(ElementIdentifierActual)) {
            this.actual = WeatherDay.getDay(attrs);
            next = this.actual;
            this.actual.setTerminator(ElementIdentifierActual);

        } else if (elem.equals(ElementIdentifierSymbolText)) {
            int nr = Integer.parseInt(attrs.getValue(AttributeIdentifierNumber));
            this.mSymbols.put(nr, new WeatherSymbol(nr, attrs.getValue(AttributeIdentifierText)));
        }
        return next;
    }

    @Override
    public void setTerminator(String terminator) {
        /* nothing */
    }

    @Override
    public boolean isTerminator(String elem) {
        boolean isTerminator = elem.equals("Function");
        return isTerminator;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBinaryDownloaded(byte[] data, String url) {
        //get receivers
        List<ImageReceiver> receivers = this.imgReceivers.get(url);

        // bind bitmap to symbol.
        boolean[] attrs = new boolean[2];
        int id = WeatherSymbol.extractInfoFromUrl(url, attrs);
        WeatherSymbol symbol = this.mSymbols.get(id);
        final Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);

        if (bmp == null) {
            LoxLog.e(this, "couldn't decode bitmap of " + url);
        }

        if (symbol != null) {
            symbol.addImage(bmp, attrs[0], attrs[1]);
        }

        for (ImageReceiver ir : receivers) {
            ir.onImageReceive(bmp, 0);
        }
        this.imgReceivers.remove(url);

    }

    /**
     * @param success Indicates whether the binary downloader finished
     *                it's downloading job successfully.
     */
    @Override
    public void onDownloaderFinish(boolean success) {
        /* nothing */
    }
}
