// Stand-in for the MultipleCategorySeries model of the AChartEngine chart library (not served by
// Maven Central). Written from this project's callers: categories in the order added, each with
// its part titles and values (one doughnut ring per category).
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class MultipleCategorySeries {

    private final String title;
    private final List<String> categories = new ArrayList<String>();
    private final List<String[]> titles = new ArrayList<String[]>();
    private final List<double[]> values = new ArrayList<double[]>();

    public MultipleCategorySeries(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public synchronized void add(String category, String[] partTitles, double[] partValues) {
        categories.add(category);
        titles.add(partTitles.clone());
        values.add(partValues.clone());
    }

    public synchronized void clear() {
        categories.clear();
        titles.clear();
        values.clear();
    }

    public synchronized int getCategoriesCount() {
        return categories.size();
    }

    public synchronized String getCategory(int index) {
        return categories.get(index);
    }

    public synchronized String[] getTitles(int index) {
        return titles.get(index);
    }

    public synchronized double[] getValues(int index) {
        return values.get(index);
    }
}
