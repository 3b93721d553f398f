/*
 * Collects command strings as public static final constants. Some are full paths starting with
 * "dev/", two are file names, and most are short action words. The two format strings take two %s
 * arguments, and values ending in "/" expect a value appended after them, so the short words fit
 * into those patterns. Several names share one value, so the string alone does not show which
 * constant produced it.
 */
package com.calrovik.app.definition;

/**
 * Class to store all the commands that are used by the app.
 */
public class Commands {
    /**
     * "on" is also the value of PushbuttonOnCommand, AlarmActivationCommand and MediaClientOn.
     * These compare equal with equals(), so a switch or map keyed on the string cannot tell them
     * apart.
     */
    public static final String OnCommand = "on";
    public static final String DownCommand = "down";
    public static final String UpCommand = "up";
    public static final String ShadeCommand = "shade";
    public static final String DownOffCommand = "downoff";
    public static final String UpOffCommand = "upoff";
    /**
     * Unlike the "dev/" paths below, these two values are plain file names with an .xml extension
     * and no directory part.
     */
    public static final String StatisticFilesCommand = "statistics.xml";
    public static final String StructureCommand = "LoxAPP2.xml";
    public static final String MacAddressCommand = "dev/cfg/mac";
    public static final String WeatherCommand = "dev/sps/startweather";
    public static final String ListTasksCommand = "dev/sps/listcmds";
    public static final String RequestHMACKey = "dev/sys/getkey";
    public static final String StatisticFilesDateCommand = "dev/sps/getstatsdate";
    public static final String ConfigVersionCommand = "dev/cfg/version";
    public static final String StructureVersionCommand = "dev/sps/LoxAPPversion";
    /**
     * DeviceStateCommand and KeepAliveMessage hold the same "dev/sps/status" string under two
     * names.
     */
    public static final String DeviceStateCommand = "dev/sps/status";
    public static final String EnableStatusPushCommand = "dev/sps/enablestatusupdate";
    public static final String KeepAliveMessage = "dev/sps/status";
    /**
     * "reset" is also held by MediaClientReset and HourcounterResetCommand.
     */
    public static final String IntercomAnswer = "answer";
    public static final String LearnCommand = "learn";
    public static final String ResetCommand = "reset";
    public static final String DoorOpenCommand = "open";
    public static final String DoorCloseCommand = "close";

    public static final String MediaVolumeDownButton = "volminus";
    public static final String MediaVolumeUpButton = "volplus";
    public static final String MediaVolumeDownOffButton = "volminusoff";
    public static final String MediaVolumeUpOffButton = "volplusoff";
    public static final String MediaProgramDownButton = "prgminus";
    public static final String MediaProgramUpButton = "prgplus";
    public static final String MediaProgramDownOffButton = "prgminusoff";
    public static final String MediaProgramUpOffButton = "prgplusoff";
    /**
     * MediaClientMute holds the same "mute" string.
     */
    public static final String MediaMuteButton = "mute";
    public static final String MediaOffButton = "power";
    /**
     * Values ending in "/" take their argument by concatenation. For example, MediaSelectedNumber
     * + 5 gives "number/5".
     */
    public static final String MediaSelectedNumber = "number/";
    public static final String MediaTPadCenterButton = "dirok";
    public static final String MediaTPadUpButton = "dirup";
    public static final String MediaTPadDownButton = "dirdown";
    public static final String MediaTPadLeftButton = "dirleft";
    public static final String MediaTPadRightButton = "dirright";
    public static final String MediaTPadUpOffButton = "dirupoff";
    public static final String MediaTPadDownOffButton = "dirdownoff";
    public static final String MediaTPadLeftOffButton = "dirleftoff";
    public static final String MediaTPadRightOffButton = "dirrightoff";
    public static final String MediaRedButton = "btnred";
    public static final String MediaGreenButton = "btngreen";
    public static final String MediaYellowButton = "btnyellow";
    public static final String MediaBlueButton = "btnblue";
    /**
     * The digit buttons are "num" followed by one digit, so "num" + 7 yields "num7", which equals
     * MediaSevenButton. A number outside 0 to 9 builds a string that matches none of these
     * constants.
     */
    public static final String MediaZeroButton = "num0";
    public static final String MediaOneButton = "num1";
    public static final String MediaTwoButton = "num2";
    public static final String MediaThreeButton = "num3";
    public static final String MediaFourButton = "num4";
    public static final String MediaFiveButton = "num5";
    public static final String MediaSixButton = "num6";
    public static final String MediaSevenButton = "num7";
    public static final String MediaEightButton = "num8";
    public static final String MediaNineButton = "num9";
    public static final String MediaMode = "mode/";
    /**
     * For example, MediaClientVolume + 40 gives "volume/40".
     */
    public static final String MediaClientVolume = "volume/";
    public static final String MediaClientMute = "mute";
    public static final String MediaClientPlay = "play";
    public static final String MediaClientPause = "pause";
    public static final String MediaClientStop = "stop";
    public static final String MediaClientOn = "on";
    public static final String MediaClientOff = "off";
    public static final String MediaClientPrev = "prev";
    public static final String MediaClientNext = "next";
    public static final String MediaClientReset = "reset";
    public static final String MediaClientSongPosition = "progress/";
    public static final String MediaClientShuffle = "shuffle";
    /**
     * Unlike MediaMode and the other values that end in "/", these three already carry their
     * number inside the string.
     */
    public static final String MediaClientRepeatOff = "repeat/0";
    public static final String MediaClientRepeatAll = "repeat/1";
    public static final String MediaClientRepeatOnOnce = "repeat/2";
    public static final String MediaClientSource = "source/";

    public static final String SaveCommand = "save";
    public static final String TimeOffsetCommand = "dev/cfg/timezoneoffset";
    public static final String DateTimeCommand = "dev/sys/SetDateTime";

    /**
     * The value ends in "/", so a path part has to be appended before it is complete.
     */
    public static final String StatisticBinaryDownload = "binstatisticdata/";

    // Pushbutton buttons:
    public static final String PushbuttonOnCommand = "on";
    /**
     * "off" is also held by MediaClientOff and AlarmDeactivationCommand.
     */
    public static final String PushbuttonOffCommand = "off";
    public static final String PushbuttonPermaOnCommand = "pon";
    /**
     * "pulse" is also held by DayTimerPulse and Pulse.
     */
    public static final String PushbuttonPulseCommand = "pulse";
    // Sauna buttons:
    public static final String SaunaFanOnCommand = "fanon";
    public static final String SaunaFanOffCommand = "fanoff";
    public static final String SaunaStartTimerCommand = "starttimer";

    // Alarm buttons:
    public static final String AlarmActivationCommand = "on";
    public static final String AlarmDeactivationCommand = "off";
    public static final String AlarmAcknowledgeCommand = "quit";
    public static final String AlarmDelayedActivationCommand = "delayedon";

    public static final String HourcounterResetCommand = "reset";
    public static final String HourcounterResetAllCommand = "resetall";
    public static final String HourcounterDisableCommand = "disable";
    public static final String HourcounterEnableCommand = "enable";

    /**
     * String.format(CommandFormat, "ab12", OnCommand) gives "dev/sps/io/ab12/on". With fewer than
     * two arguments, String.format throws MissingFormatArgumentException. SecureCommandFormat
     * differs only by "ios" in place of "io".
     */
    public static final String CommandFormat = "dev/sps/io/%s/%s";
    public static final String SecureCommandFormat = "dev/sps/ios/%s/%s";

    public static final String DayTimerPulse = "pulse";
    public static final String AutoOnCommand = "auto";
    public static final String AutoOffCommand = "noauto";

    /**
     * These values are mixed case. DigButtonDecreaseRelease "DownOff" and DownOffCommand "downoff"
     * are different strings under equals() and match only under equalsIgnoreCase.
     */
    public static final String DigButtonIncreaseHit = "UpOn";
    public static final String DigButtonIncreaseRelease = "UpOff";
    public static final String DigButtonDecreaseHit = "DownOn";
    public static final String DigButtonDecreaseRelease = "DownOff";

    /**
     * Capitalised, so under equals() these do not match the lower-case "on" and "off" values
     * above.
     */
    public static final String On = "On";
    public static final String Off = "Off";

    public static final String Pulse = "pulse";
    public static final String FullDownCommand = "fulldown";
    public static final String FullUpCommand = "fullup";
    /**
     * "not available" is the only value here that contains a space, and it follows neither the
     * "dev/" path form nor the file-name form.
     */
    public static final String NoStructureResponse = "not available";
}
