package com.calrovik.app.definition;

/**
 * Identifiers to design the structure of the communication.
 */
public class ParserDefinitions {
    /**
     * Loxlive root identifier. Root should be checked first.
     */
    public static final String RootIdentifier = "LoxLIVE";
    /**
     * Version number of app parser.
     */
    public static final int AppParserVersion = 17;
    /**
     * Name of internal invalid iXML exception.
     */
    public static final String InvalidIXMLVersionExceptionName = "Invalid version of xml";
    /**
     * HTML keyword related to Calrovik controlled pages.
     */
    public static final String CSCalrovikHTMLErrorTitle = "CALROVIK error";

    /**
     * Identifier of different types of ixml files.
     */
    public static final String TypeIdentifier = "Type";

    /**
     * Identifier of ixml version.
     */
    public static final String XMLVersionIdentifier = "Version";

    /**
     * Identifier for last modified date of the ixml file.
     */
    public static final String XMLDateIdentifier = "Date";

    /**
     * Identifier to check if the current command was responded successfully.
     */
    public static final String SuccessIdentifier = "Code";

    /**
     * Value of a successfully responded command.
     */
    public static final String SuccessValue = "200";
    /**
     * Response code of a command that will fail again.
     */
    public static final String StateCommandWillFailAgain = "500";

    /**
     * Identifier of local ip of the miniserver.
     */
    public static final String LocalURIIdentifier = "localURI";

    /**
     * Identifier of global ip of the miniserver.
     */
    public static final String GlobalURIIdentifier = "globalURI";

    /**
     * Identifier for the image path of the current icon path.
     */
    public static final String ImagesIdentifier = "images";

    /**
     * Identifier for the password.
     */
    public static final String PwdIdentifier = "pwd";

    /**
     * Identifier for a specific name.
     */
    public static final String NameIdentifier = "name";
    /**
     * Identifier for a friendly name.
     */
    public static final String FriendlyNameIdentifier = "friendlyname";
    /**
     * Identifier for the response.
     */
    public static final String RespondIdentifier = "LL";
    /**
     * Identifier for a specific function.
     */
    public static final String ControlIdentifier = "control";
    /**
     * Identifier for the returned value for a executed function.
     */
    public static final String ValueIdentifier = "value";
    /**
     * Identifier for the related statistic file.
     */
    public static final String StatisticIdentifier = "stat";
    /**
     * Identifier for details.
     */
    public static final String DetailIdentifier = "detail";

    /**
     * Prefix for state identifiers of block functions.
     */
    public static final String BlockfunctionStatePrefix = "State";
    /**
     * Identifier for the primary color of an element.
     */
    public static final String StateColor0Identifier = "Color0";
    /**
     * Identifier for the secondary color of an element.
     */
    public static final String StateColor1Identifier = "Color1";
    /**
     * Identifier for the primary icon of an element.
     */
    public static final String StateIcon0Identifier = "Icon0";
    /**
     * Identifier for the secondary icon of an element.
     */
    public static final String StateIcon1Identifier = "Icon1";
    /**
     * Identifier for the primary displaying text of an element.
     */
    public static final String StateText0Identifier = "Text0";
    /**
     * Identifier for the secondary displaying text of an element.
     */
    public static final String StateText1Identifier = "Text1";
    /**
     * Identifier for the preset for the color.
     */
    public static final String StateColorPresetIdentifier = "IxColor";
    /**
     * Identifier for the preset for the text.
     */
    public static final String StateTextPresetIdentifier = "IxText";
    /**
     * Identifier for the state in heating mode of the current element.
     */
    public static final String StateTempModeHeatingIdentifier = "StateTempMode";
    /**
     * Identifier for the current heating mode of the current element.
     */
    public static final String StateTempModeHeatingIxIdentifier = "StateTempModeIx";
    /**
     * Identifier for the state in cooling mode of the current element.
     */
    public static final String StateTempModeCoolingIdentifier = "StateTempModeC";
    /**
     * Identifier for the current cooling mode of the current element.
     */
    public static final String StateTempModeCoolingIxIdentifier = "StateTempModeCIx";

    /**
     * Temperature identifier.
     */
    public static final String TempIdentifier = "Temp";
    /**
     * Identifier for the service mode.
     */
    public static final String StateServiceModeIdentifier = "StateServiceMode";
    /**
     * Identifier for the autoState.
     */
    public static final String StateIdentifierAuto = "StateAutoShade";
    /**
     * Identifier for the state if auto is allowed.
     */
    public static final String StateIdentifierAutoAllowed = "StateAutoAllowed";
    /**
     * Identifier of cover.
     */
    public static final String StateIdentifierCover = "Cover";
    /**
     * Identifier for safety.
     */
    public static final String StateIdentifierSafety = "StateSafety";
    /**
     * Identifier for scene.
     */
    public static final String StateIdentifierScene = "StateScene";
    /**
     * Identifier for down.
     */
    public static final String StateIdentifierDown = "StateDown";
    /**
     * Identifier for up.
     */
    public static final String StateIdentifierUp = "StateUp";
    /**
     * Identifier for shade.
     */
    public static final String StateIdentifierShade = "StateShade";
    /**
     * Identifier for min.
     */
    public static final String StateIdentifierMin = "StateMin";
    /**
     * Identifier for max.
     */
    public static final String StateIdentifierMax = "StateMax";
    /**
     * Identifier for pos.
     */
    public static final String StateIdentifierPos = "StatePos";
    /**
     * Identifier for step.
     */
    public static final String StateIdentifierStep = "StateStep";
    /**
     * Identifier for bell.
     */
    public static final String StateIdentifierBell = "StateBell";

    /**
     * Identifier for split text.
     */
    public static final String AppendStringIdentifier = "Append";
    /**
     * Identifier for percentage position of element.
     */
    public static final String StateIstIdentifier = "StateIst";
    /**
     * Identifier for target percentage position of element.
     */
    public static final String StateSollIdentifier = "StateSoll";
    /**
     * Identifier for preview position of the element.
     */
    public static final String StatePreviewIdentifier = "StatePrev";
    /**
     * Identifier for the mode state of the element.
     */
    public static final String StateModeIdentifier = "StateMode";

    /**
     * Identifier indicating that categories are available and will be parsed.
     */
    public static final String CategoriesIdentifier = "Cats";
    /**
     * Identifier indicating the beginnning of a new category.
     */
    public static final String CategoryIdentifier = "Cat";
    /**
     * Identifier indicating that rooms are available and will be parsed.
     */
    public static final String RoomsIdentifier = "Rooms";
    /**
     * Identifier indicating the beginnning of a new room.
     */
    public static final String RoomIdentifier = "Room";
    /**
     * Identifier indicating that functions are available and will be parsed.
     */
    public static final String FunctionsIdentifier = "Functions";
    /**
     * Identifier indicating that a group is available and will be parsed.
     */
    public static final String GroupIdentifier = "Group";
    /**
     * Identifier indicating the beginnning of a new action.
     */
    public static final String ActionIdentifier = "action";
    /**
     * Identifier indicating the beginnning of a new image.
     */
    public static final String ImageIdentifier = "image";
    /**
     * Identifier indicating the beginnning of a categorie-comprimated room.
     */
    public static final String LinkIdentifier = "link";
    /**
     * Identifier indicating that an id is available.
     */
    public static final String IdIdentifier = "n";
    /**
     * Identifier indicating that a scene is available and will be parsed.
     */
    public static final String SceneElementIdentifier = "Scene";
    /**
     * Identifier for name of a scene.
     */
    public static final String SceneNameIdentifier = "name";
    /**
     * Identifier for image of element.
     */
    public static final String ElementImageIdentifier = "image";
    /**
     * Identifier for name of element.
     */
    public static final String ElementNameIdentifier = "name";
    /**
     * Identifier for related category uuid of element.
     */
    public static final String ElementCategoryIdentifier = "cat";
    /**
     * Identifier for related room uuid of element.
     */
    public static final String ElementRoomIdentifier = "room";
    /**
     * Identifier for the output type.
     */
    public static final String OutputTypeIdentifier = "type";

    /**
     * Identifier indicating that a state is available and will be parsed.
     */
    public static final String StateIdentifier = "state";
    /**
     * Identifier indicating that all states are available and must be parsed.
     */
    public static final String StateAllIdentifier = "stateall";

    /**
     * Identifier to distinguish between different states.
     */
    public static final String UUIDIdentifier = "UUID";
    /**
     * UUID state type identifier.
     */
    public static final String UUIDTextStateIdentifier = "State";
    /**
     * Identifier to distinguish between different states.
     */
    public static final String StateUuidIdentifier = "UUIDstate";
    /**
     * Identifier to distinguish between different actions.
     */
    public static final String ActionUuidIdentifier = "UUIDaction";
    /**
     * Identifier to distinguish between different errors.
     */
    public static final String ErrorUuidIdentifier = "UUIDerror";
    /**
     * Identifier for the icon uuid.
     */
    public static final String IconUUIDIdentifier = "Icon";

    /**
     * Identifier for a specific animation.
     */
    public static final String AnimationIdentifier = "Animation";
    /**
     * Identifier for a specific video preview data.
     */
    public static final String VideoInfoIdentifier = "VideoInfo";
    /**
     * Identifier for a specific audio preview data.
     */
    public static final String AudioInfoIdentifier = "AudioInfo";

    /**
     * Identifier for the related mode of an element.
     */
    public static final String ModeIdentifier = "mode";
    /**
     * Identifier for a generic rating.
     */
    public static final String RatingIdentifier = "rating";
    /**
     * Identifier indicating the beginnning of a related uri (video/image/audio) in preview.
     */
    public static final String UrlIdentifier = "URL";
    /**
     * Identifier indicating the beginnning of a related uri (video/image/audio) in detail.
     */
    public static final String UrlHDIdentifier = "URLhd";
    /**
     * Identifier for the related minserver number.
     */
    public static final String NrIdentifier = "nr";
    /**
     * Identifier for the overdue state.
     */
    public static final String UUIDIdentifierStateIsOverdue = "State";
    /**
     * Identifier for the unit state.
     */
    public static final String UUIDIdentifierStateUnit = "StateUnit";
    /**
     * Identifier for duration.
     */
    public static final String StateIdentifierDuration = "Duration";
    /**
     * Identifier for timeout.
     */
    public static final String StateIdentifierTimeout = "Timeout";
    /**
     * Identifier for power.
     */
    public static final String StateIdentifierPower = "Power";
    /**
     * Identifier for server state.
     */
    public static final String StateIdentifierServerState = "ServerState";
    /**
     * Identifier for value of yesterday.
     */
    public static final String UUIDIdentifierYesterday = "StateYesterday";
    /**
     * Identifier for value of the day before yesterday.
     */
    public static final String UUIDIdentifierBeforeYesterday = "StateBeforeYesterday";
    /**
     * Identifier for value of today.
     */
    public static final String UUIDIdentifierToday = "StateToday";
    /**
     * Identifier for value of this week.
     */
    public static final String UUIDIdentifierThisWeek = "StateThisWeek";
    /**
     * Identifier for value of last week.
     */
    public static final String UUIDIdentifierLastWeek = "StateLastWeek";
    /**
     * Identifier for value of this month.
     */
    public static final String UUIDIdentifierThisMonth = "StateThisMonth";
    /**
     * Identifier for value of last month.
     */
    public static final String UUIDIdentifierLastMonth = "StateLastMonth";
    /**
     * Identifier for value of this year.
     */
    public static final String UUIDIdentifierThisYear = "StateThisYear";
    /**
     * Identifier for value of last year.
     */
    public static final String UUIDIdentifierLastYear = "StateLastYear";
    /**
     * Identifier for total value.
     */
    public static final String UUIDIdentifierTotal = "StateTotal";
    /**
     * Identifier of remaining energy state.
     */
    public static final String UUIDIdentifierRemaining = "StateRemaining";
    /**
     * Identifier of current limit status.
     */
    public static final String UUIDIdentifierActualI = "StateActualI";
    /**
     * Identifier of current battery current.
     */
    public static final String UUIDIdentifierActual = "StateActual";
    /**
     * Identifier of last state.
     */
    public static final String UUIDIdentifierLast = "StateLast";

    /**
     * Identifier for artist name.
     */
    public static final String StateIdentifierArtist = "Artist";
    /**
     * Identifier for preset state of mute.
     */
    public static final String StateIdentifierMute = "Mute";
    /**
     * Identifier for preset state of repeat.
     */
    public static final String StateIdentifierRepeat = "Repeat";
    /**
     * Identifier for preset state of shuffle.
     */
    public static final String StateIdentifierShuffle = "Shuffle";
    /**
     * Identifier for maximum allowed volume of a song.
     */
    public static final String StateIdentifierMaxVolume = "MaxVolume";
    /**
     * Identifier for current playing song name.
     */
    public static final String StateIdentifierSongName = "SongName";
    /**
     * Identifier for state of progress bar.
     */
    public static final String StateIdentifierProgress = "Progress";
    /**
     * Identifier for volume.
     */
    public static final String StateIdentifierVolume = "Volume";
    /**
     * Identifier for source details.
     */
    public static final String StateIdentifierSource = "Source";
    /**
     * Identifier for source list.
     */
    public static final String StateIdentifierSourceList = "SourceList";
    /**
     * Identifier for a CO2 factor.
     */
    public static final String StateIdentifierCo2Factor = "CO2Factor";
    /**
     * Identifier for a users current mode.
     */
    public static final String StateIdentifierCurrentMode = "CurrentMode";
    /**
     * Identifier for current error code.
     */
    public static final String StateIdentifierErroCodeProduction = "ErrorcodeProduction";
    /**
     * Identifier for current status code.
     */
    public static final String StateIdentifierStatusCodeProduction = "StatuscodeProduction";
    /**
     * Identifier for consumed energy.
     */
    public static final String StateIdentifierConsumed = "Consumed";
    /**
     * Identifier for consumed energy of day.
     */
    public static final String StateIdentifierConsumedDay = "ConsumedDay";
    /**
     * Identifier for income of energy consume.
     */
    public static final String StateIdentifierIncomeMonth = "IncomeMonth";
    /**
     * Identifier for income of energy consume.
     */
    public static final String StateIdentifierIncomeYear = "IncomeYear";
    /**
     * Identifier for income of energy consume.
     */
    public static final String StateIdentifierIncomeTotal = "IncomeTotal";
    /**
     * Identifier for income of energy consume.
     */
    public static final String StateIdentifierIncomeDay = "IncomeDay";
    /**
     * Identifier for electric price of consumption.
     */
    public static final String StateIdentifierPriceConsume = "PriceConsume";
    /**
     * Identifier for electric price of delivery.
     */
    public static final String StateIdentifierPriceDelivery = "PriceDelivery";
    /**
     * Identifier for produced energy.
     */
    public static final String StateIdentifierProduced = "Produced";
    /**
     * Identifier for produced energy of day.
     */
    public static final String StateIdentifierProducedDay = "ProducedDay";
    /**
     * Identifier for produced energy of month.
     */
    public static final String StateIdentifierProducedMonth = "ProducedMonth";
    /**
     * Identifier for produced energy of year.
     */
    public static final String StateIdentifierProducedYear = "ProducedYear";
    /**
     * Identifier for total produced energy.
     */
    public static final String StateIdentifierProducedTotal = "ProducedTotal";

    /**
     * Identifier for text state.
     */
    public static final String BlockfunctionIdentifierTextState = "TextState";
    /**
     * Identifier for lightsceneRGB state.
     */
    public static final String BlockfunctionIdentifierLightSceneRGB = "LightsceneRGB";
    /**
     * Identifier for light scene state.
     */
    public static final String BlockfunctionIdentifierLightScene = "Lightscene";
    /**
     * Identifier for light controller state.
     */
    public static final String BlockfunctionIdentifierLightController = "LightController";
    /**
     * Identifier for jalousie state.
     */
    public static final String BlockfunctionIdentifierJalousie = "Jalousie";
    /**
     * Identifier for RGB state.
     */
    public static final String BlockfunctionIdentifierRGB = "RGB";
    /**
     * Identifier for EIB dimmer state.
     */
    public static final String BlockfunctionIdentifierEIBDimmer = "EIBDimmer";
    /**
     * Identifier for dimmer state.
     */
    public static final String BlockfunctionIdentifierDimmer = "Dimmer";
    /**
     * Identifier for lumitech state.
     */
    public static final String BlockfunctionIdentifierLumitech = "Lumitech";
    /**
     * Identifier for tracker state.
     */
    public static final String BlockfunctionIdentifierTracker = "Tracker";
    /**
     * Identifier for stairway light switch state.
     */
    public static final String BlockfunctionIdentifierStairwayLS = "StairwayLS";
    /**
     * Identifier for multifunction switch state.
     */
    public static final String BlockfunctionIdentifierMultifunctionSW = "MultifunctionSW";
    /**
     * Identifier for hour counter state.
     */
    public static final String BlockfunctionIdentifierHourcounter = "Hourcounter";
    /**
     * Identifier for sauna state.
     */
    public static final String BlockfunctionIdentifierSauna = "Sauna";
    /**
     * Identifier for saunaVapor state.
     */
    public static final String BlockfunctionIdentifierSaunaVapor = "SaunaVapor";
    /**
     * Identifier for door state.
     */
    public static final String BlockfunctionIdentifierDoor = "Door";
    /**
     * Identifier for pushbutton state.
     */
    public static final String BlockfunctionIdentifierPushbutton = "PushbuttonB";
    /**
     * Identifier for pushbutton2 state.
     */
    public static final String BlockfunctionIdentifierPushbutton2 = "Pushbutton2";
    /**
     * Identifier for pushbutton state handled as a radiobutton
     */
    public static final String BlockfunctionIdentifierPushbuttonSel = "PushbuttonSel";
    /**
     * Identifier for pushbutton2 state handled as a radiobutton
     */
    public static final String BlockfunctionIdentifierPushbutton2Sel = "Pushbutton2Sel";
    /**
     * Identifier for radiobutton state.
     */
    public static final String BlockfunctionIdentifierRadiobutton = "Radio";
    /**
     * Identifier for jalousie auto state.
     */
    public static final String BlockfunctionIdentifierJalousieAuto = "AutoJalousie";
    /**
     * Identifier for alarm state.
     */
    public static final String BlockfunctionIdentifierAlarm = "Alarm";
    /**
     * Identifier for heatmixer state.
     */
    public static final String BlockfunctionIdentifierHeatmixer = "Heatmixer";
    /**
     * Identifier for weather state.
     */
    public static final String BlockfunctionIdentifierWeather = "Weather";
    /**
     * Identifier for an blockfunction.
     */
    public static final String BlockfunctionIdentifier = "Blockfunction";
    /**
     * Identifier for daytimer function.
     */
    public static final String BlockfunctionIdentifierDaytimer = "Daytimer";

    /**
     * Identifier for preset state of timer.
     */
    public static final String StateTimerIdentifier = "StateTimer";
    /**
     * Identifier for window state.
     */
    public static final String StateWindowIdentifier = "StateWindow";

    /**
     * Identifier for factor of the slider value.
     */
    public static final String FactorIdentifier = "Factor";
    /**
     * Identifier for max value of the slider value.
     */
    public static final String MaxIdentifier = "Max";
    /**
     * Identifier for min value of the slider value.
     */
    public static final String MinIdentifier = "Min";

    /**
     * Identifier for decimal count of the slider value.
     */
    public static final String DecimalCountIdentifier = "Decimals";
    /**
     * Identifier for refresh.
     */
    public static final String RefreshIdentifier = "Refresh";

    /**
     * Identifier for stepwidth of the slider value.
     */
    public static final String StepWidthIdentifier = "Step";
    /**
     * Identifier for info value.
     */
    public static final String InfoIdentifier = "Info";
    /**
     * Identifier for output name.
     */
    public static final String IdentifierName1 = "Name";
    /**
     * Identifier for nr.
     */
    public static final String IdentifierNr = "Nr";
    /**
     * Identifier for format value for the slider value.
     */
    public static final String FormatIdentifier = "Format";
    /**
     * Identifier for sorting by favourites.
     */
    public static final String SortByFavIdentifier = "SortByFav";
    /**
     * Identifier for temperatures.
     */
    public static final String TemperaturesIdentifier = "Temperatures";
    /**
     * Identifier for secondary format.
     */
    public static final String Format2Identifier = "Format2";
    /**
     * Identifier for daytimer mode.
     */
    public static final String DayTimerModeIdentifier = "Mode";

    /**
     * Identifier of the format of statistic content.
     */
    public static final String StatisticContentFormat = "Format";
    /**
     * Identifier of accumulated statistic content.
     */
    public static final String StatisticContentAccumulated = "Accumulated";
    /**
     * Identifier of digital statistic content.
     */
    public static final String StatisticContentDigital = "Digital";
    /**
     * Identifier of the index of statistic content.
     */
    public static final String StatisticContentIndex = "Index";
    /**
     * Identifier of the name of statistic content.
     */
    public static final String StatisticContentName = "Name";
    /**
     * Identifier of the uuid of statistic content.
     */
    public static final String StatisticContentUuid = "UUID";
    /**
     * Identifier of the content of of an element.
     */
    public static final String StatisticContent = "Content";
    /**
     * Identifier of the root of statistic files.
     */
    public static final String StatisticFilesRoot = "Statisticfiles";
    /**
     * Identifier of a statistic file.
     */
    public static final String StatisticFileIdentifier = "File";
    /**
     * Identifier of the category of statistic files.
     */
    public static final String StatisticFilesCategory = "Category";
    /**
     * Identifier of estimated statistic files.
     */
    public static final String StatisticFilesEstimated = "Estimated";
    /**
     * Identifier of the month of statistic files.
     */
    public static final String StatisticFilesMonth = "Month";
    /**
     * Identifier of the year of statistic files.
     */
    public static final String StatisticFilesYear = "Year";
    /**
     * Identifier for favourite pad.
     */
    public static final String IdentifierFavPad = "FavouritePad";
    /**
     * Identifier for currency symbol.
     */
    public static final String CurrencyIdentifier = "Currency";

    /**
     * Identifier for temperature unit.
     */
    public static final String TempUnitIdentifier = "TempUnit";

    /**
     * Every constant in this class is a compile-time constant, so javac copies its value into each
     * class that reads it. A changed value only takes effect in classes recompiled afterwards.
     * "Info" (InfoIdentifier) is a prefix of "InfoOnly", so a startsWith("Info") test matches both
     * keys, while equals keeps them apart.
     */
    public static final String InfoOnlyIdentifier = "InfoOnly";
    /**
     * The value is the upper-case literal "YES". A case-sensitive comparison against it rejects
     * "yes" or "Yes".
     */
    public static final String InfoOnlyIsSetSpecifier = "YES";
    /**
     * "Function" is a prefix of FunctionsIdentifier ("Functions") and differs from it only by the
     * trailing s. Only an exact comparison keeps the two apart.
     */
    public static final String FunctionIdentifier = "Function";
    /**
     * This is "Pushbutton", not BlockfunctionIdentifierPushbutton ("PushbuttonB"). It is also a
     * prefix of "PushbuttonB", "PushbuttonSel", "Pushbutton2" and "Pushbutton2Sel", so a prefix
     * test on it matches all five.
     */
    public static final String FunctionIdentifierPushbutton = "Pushbutton";
    /**
     * Ends with FunctionIdentifierUpDown ("UpDown"), so an endsWith or contains test for "UpDown"
     * also matches this key.
     */
    public static final String FunctionIdentifierDigUpDown = "DigUpDown";
    /**
     * Ends with FunctionIdentifierLeftRight ("LeftRight"), so an endsWith or contains test for
     * "LeftRight" also matches this key.
     */
    public static final String FunctionIdentifierDigLeftRight = "DigLeftRight";
    public static final String FunctionIdentifierSwitch = "Switch";
    public static final String FunctionIdentifierUpDown = "UpDown";
    /**
     * "Text" is a prefix of "Text0", "Text1" and "TextState". A prefix test on it therefore also
     * hits the text state keys.
     */
    public static final String FunctionIdentifierText = "Text";
    /**
     * Names the function type only. The slider's own parameters use the separate keys "Factor",
     * "Max", "Min", "Decimals", "Step" and "Format".
     */
    public static final String FunctionIdentifierSlider = "Slider";
    /**
     * Also the tail of "DigLeftRight", so only an exact comparison tells the two function types
     * apart.
     */
    public static final String FunctionIdentifierLeftRight = "LeftRight";
    /**
     * Output states.
     */
    public static final String StateIdentifierOut1 = "StateOut1";
    /**
     * Output states are numbered from 1 ("StateOut1".."StateOut3"). The Color, Icon and Text state
     * keys instead start at 0.
     */
    public static final String StateIdentifierOut2 = "StateOut2";
    /**
     * "StateOut" + 3 equals this value. That concatenation only yields a key defined here for 1, 2
     * and 3.
     */
    public static final String StateIdentifierOut3 = "StateOut3";

    // PlayState Identifier
    public static final String StateIdentifierPlayState = "PlayState";

    /**
     * Holds the same string, "value", as ValueIdentifier. Changing only one of the two makes them
     * refer to different keys.
     */
    public static final String IdentifierValue = "value";

    /**
     * The field named Nr holds "n", the same string as IdIdentifier. The string "Nr" itself is
     * IdentifierNr, and "nr" is NrIdentifier. These three keys differ only in case or length, so
     * they must not be compared case-insensitively.
     */
    public static final String Nr = "n";


}
