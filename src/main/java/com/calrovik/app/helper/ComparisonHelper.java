package com.calrovik.app.helper;

import com.calrovik.app.Device;
import com.calrovik.app.Task;
import com.calrovik.app.element.Element;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import org.joda.time.LocalDate;

/**
 * Provider of comparator classes.
 * <p/>
 * These will help in sorting collections based on different parameters.
 */
public class ComparisonHelper {

    /**
     * Sorts a Collection of Task by their start date.
     */
    public static class TaskComperator implements Comparator<Task> {
        public int compare(Task task1, Task task2) {
            return task1.getStartDate().compareTo(task2.getStartDate());
        }
    }

    /**
     * Sorts LocalDate in descending order, i.e. the latest date first.
     */
    public static class LocalDateComparator implements Comparator<LocalDate> {
        @Override
        public int compare(LocalDate date1, LocalDate date2) {
            // The arguments are swapped so that a later date counts as smaller and is placed
            // first.
            return date2.compareTo(date1);
        }
    }

    /**
     * Sorts a collection of Elements.
     * <p/>
     * The comparator will check for ratings. Elements with a higher rating, i.e. elements used more frequently,
     * will be placed at the top
     */
    public static class RatingComparator implements Comparator<Element> {

        /**
         * The collator orders names by the rules of the default locale at construction time, not
         * by raw character values.
         */
        Collator coll = Collator.getInstance(Locale.getDefault());

        @Override
        public int compare(Element object1, Element object2) {
            Integer i1 = object1.getRating();
            Integer i2 = object2.getRating();
            // Ratings are compared in reverse so higher ratings come first; equal ratings fall
            // back to the element name.
            int comparison = i2.compareTo(i1);
            if (comparison == 0) {
                String s1 = object1.getElementName();
                String s2 = object2.getElementName();
                // An element without a name is placed after the other element.
                if (s1 == null) {
                    comparison = (s2 == null) ? 0 : 1;
                } else if (s2 == null) {
                    comparison = -1;
                } else {
                    comparison = coll.compare(s1, s2);
                }
            }
            return comparison;
        }
    }

    /**
     * Sorts a collection of objects based on their name field.
     * <p/>
     * The object class can be {@link com.calrovik.app.element.Element} or {@link com.calrovik.app.Device}.
     */
    public static class NameComparator<T> implements Comparator<T> {

        Collator coll = Collator.getInstance(Locale.getDefault());

        public int compare(T object1, T object2) {
            int i = 0;
            // Only two Elements or two Devices are compared; any other pairing returns 0 and is
            // treated as equal.
            if (object1 instanceof Element && object2 instanceof Element) {
                String s1 = ((Element) object1).getElementName();
                String s2 = ((Element) object2).getElementName();
                // Elements without a name are placed after named ones.
                if (s1 != null && s2 == null) i = -1;
                else if (s1 == null && s2 != null) i = 1;
                else if (s1 == null && s2 == null) i = 0;
                else i = coll.compare(s1, s2);
            } else if (object1 instanceof Device && object2 instanceof Device) {
                String s1 = ((Device) object1).getDeviceName();
                String s2 = ((Device) object2).getDeviceName();
                i = coll.compare(s1, s2);

            }
            return i;
        }
    }
}
