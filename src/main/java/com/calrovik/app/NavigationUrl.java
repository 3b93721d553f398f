package com.calrovik.app;

import com.calrovik.app.element.Blockfunction;
import com.calrovik.app.element.GroupElement;
import com.calrovik.app.ui.BaseActivity;
import com.calrovik.app.ui.NavigatorActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A location in the app: the Miniserver, then the path of the screens shown on it, e.g.
 * {@code calrovik://504F94100001/room/3/function/0b734138-037d-034e-ffff403fb0c34b9e}.
 * <p/>
 * The path is made of the navigation fragments of the activities ("category", "room/3",
 * "function/uuid"). A link from outside may carry a user and password:
 * {@code calrovik://user:password@host/category/2}; user and password are URL-encoded.
 */
public class NavigationUrl {

    public static final String SCHEME = "calrovik://";

    private static final String ROOM = "room";
    private static final String CATEGORY = "category";
    private static final String FUNCTION = "function";

    public String host;
    public String user;
    public String password;
    public String functionUUID;
    public List<GroupElement> groups = new ArrayList<GroupElement>();
    public int groupType = -1;

    public NavigationUrl(String url) {
        String rest = url;
        int schemeEnd = rest.indexOf("://");
        if (schemeEnd >= 0) {
            rest = rest.substring(schemeEnd + 3);
        }
        int end = indexOfAny(rest, "?#");
        if (end >= 0) {
            rest = rest.substring(0, end);
        }

        int pathStart = rest.indexOf('/');
        String authority = pathStart >= 0 ? rest.substring(0, pathStart) : rest;
        String path = pathStart >= 0 ? rest.substring(pathStart + 1) : "";

        int at = authority.lastIndexOf('@');
        if (at >= 0) {
            String userInfo = authority.substring(0, at);
            authority = authority.substring(at + 1);
            int colon = userInfo.indexOf(':');
            if (colon >= 0) {
                user = decode(userInfo.substring(0, colon));
                password = decode(userInfo.substring(colon + 1));
            } else {
                user = decode(userInfo);
            }
        }
        host = authority;

        String[] segments = path.split("/");
        int i = 0;
        while (i < segments.length) {
            String segment = segments[i++];
            if (segment.equals(ROOM) || segment.equals(CATEGORY)) {
                groupType = segment.equals(ROOM) ? GroupElement.TYPE_ROOM : GroupElement.TYPE_CATEGORY;
                if (i < segments.length && isNumber(segments[i])) {
                    GroupElement group = new GroupElement(groupType, Integer.parseInt(segments[i++]));
                    // A group screen and the functions of the same group give the group twice.
                    if (groups.isEmpty() || !groups.get(groups.size() - 1).equals(group)) {
                        groups.add(group);
                    }
                }
            } else if (segment.equals(FUNCTION)) {
                // The uuid runs up to the next fragment, as a uuidAction may hold a "/".
                StringBuilder uuid = new StringBuilder();
                while (i < segments.length && !isKeyword(segments[i])) {
                    if (uuid.length() > 0) uuid.append('/');
                    uuid.append(segments[i++]);
                }
                functionUUID = uuid.length() > 0 ? uuid.toString() : null;
            }
        }
    }

    /**
     * Writes the location of the given activities on the device; index 0 is the top of the
     * stack. Gives "" if the device has no serial number yet.
     */
    public static String createUrlString(Device device, List<BaseActivity> activities) {
        if (device == null || device.getSerialNumber().equals("")) {
            return "";
        }
        List<BaseActivity> stack;
        synchronized (activities) {
            stack = new ArrayList<BaseActivity>(activities);
        }

        StringBuilder url = new StringBuilder(SCHEME).append(device.getSerialNumber());
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i) instanceof NavigatorActivity) {
                String fragment = ((NavigatorActivity) stack.get(i)).getNavigationFragment();
                if (fragment != null && !fragment.equals("")) {
                    url.append('/').append(fragment);
                }
            }
        }
        return url.toString();
    }

    /**
     * True if every group and the function of this location exist in the structure.
     */
    public boolean isValid(Structure structure) {
        if (structure == null) {
            return false;
        }
        for (GroupElement group : groups) {
            GroupElement found = group.getGroupElementType() == GroupElement.TYPE_ROOM
                    ? structure.getRoom(group.getNumber()) : structure.getCategory(group.getNumber());
            if (found == null) {
                return false;
            }
        }
        return functionUUID == null || structure.getActionElement(functionUUID) instanceof Blockfunction;
    }

    private static boolean isKeyword(String segment) {
        return segment.equals(ROOM) || segment.equals(CATEGORY) || segment.equals(FUNCTION);
    }

    private static boolean isNumber(String segment) {
        return segment.matches("-?\\d{1,9}");
    }

    private static int indexOfAny(String s, String chars) {
        for (int i = 0; i < s.length(); i++) {
            if (chars.indexOf(s.charAt(i)) >= 0) return i;
        }
        return -1;
    }

    private static String decode(String s) {
        try {
            // "+" stays a plus sign; only %-escapes are decoded.
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
