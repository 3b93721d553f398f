/*
 * Shows three blocks of figures: energy produced, CO2 saved and income. Each block has a total and
 * rows for today, the current month and the current year. The month and year labels come from the
 * date read once when the view is built. Each update method fills only its own block, so the
 * methods can be called independently and in any order, and every figure is shown with two
 * decimals.
 */
package com.calrovik.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.R;

import org.joda.time.DateTime;

public class FroniusTotalView extends RelativeLayout
{
  private LayoutInflater mInflater;
  /**
   * Read once in prepareUI. monthName and yearName are not refreshed afterwards, so they keep the
   * month and year that were current when the view was created.
   */
  private DateTime now;
  private String monthName;
  private String yearName;
  private TextView totalEnergyValue;
  private TextView totalEnergyUnit;
  private FroniusTotalEntryView energyFirst;
  private FroniusTotalEntryView energySecond;
  private FroniusTotalEntryView energyThird;
  private TextView totalCo2SavingValue;
  private TextView totalCo2SavingUnit;
  private FroniusTotalEntryView co2SavingFirst;
  private FroniusTotalEntryView co2SavingSecond;
  private FroniusTotalEntryView co2SavingThird;
  private TextView totalIncomingValue;
  private TextView totalIncomingUnit;
  private FroniusTotalEntryView incomingFirst;
  private FroniusTotalEntryView incomingSecond;
  private FroniusTotalEntryView incomingThird;

  public FroniusTotalView(Context context) {
    super(context);
    prepareUI();
  }

  public FroniusTotalView(Context context, AttributeSet attrs) {
    super(context, attrs);
    prepareUI();
  }

  private void prepareUI() {
    now = new DateTime();
    // Joda's getAsText uses the default locale, so the month name follows the device language,
    // while the year is its number as text.
    monthName = now.monthOfYear().getAsText();
    yearName = now.year().getAsText();
    this.mInflater = LayoutInflater.from(getContext());
    View v = mInflater.inflate(R.layout.fronius_total, this);

    totalEnergyValue = (TextView) v.findViewById(R.id.fronius_total_energy_data_value);
    totalEnergyUnit = (TextView) v.findViewById(R.id.fronius_total_energy_data_value_unit);
    energyFirst = (FroniusTotalEntryView) v.findViewById(R.id.fronius_total_energy_first_entry);
    energySecond = (FroniusTotalEntryView) v.findViewById(R.id.fronius_total_energy_second_entry);
    energyThird = (FroniusTotalEntryView) v.findViewById(R.id.fronius_total_energy_third_entry);

    totalCo2SavingValue = (TextView) v.findViewById(R.id.fronius_total_co2_saving_data_value);
    totalCo2SavingUnit = (TextView) v.findViewById(R.id.fronius_total_co2_saving_data_value_unit);
    co2SavingFirst = (FroniusTotalEntryView) v.findViewById(R.id.fronius_total_co2_saving_first_entry);
    co2SavingSecond = (FroniusTotalEntryView) v.findViewById(R.id.fronius_total_co2_saving_second_entry);
    co2SavingThird = (FroniusTotalEntryView) v.findViewById(R.id.fronius_total_co2_saving_third_entry);

    totalIncomingValue = (TextView) v.findViewById(R.id.fronius_total_incoming_data_value);
    totalIncomingUnit = (TextView) v.findViewById(R.id.fronius_total_incoming_data_value_unit);
    incomingFirst = (FroniusTotalEntryView) v.findViewById(R.id.fronius_total_incoming_first_entry);
    incomingSecond = (FroniusTotalEntryView) v.findViewById(R.id.fronius_total_incoming_second_entry);
    incomingThird = (FroniusTotalEntryView) v.findViewById(R.id.fronius_total_incoming_third_entry);
  }

  /**
   * Values are written as given, with two decimals and a fixed kWh suffix. String.format uses the
   * default locale, so the decimal separator may be a comma.
   */
  public void updateProduction(double energyTotal, double energyToday, double energyMonth, double energyYear) {
    totalEnergyValue.setText(String.format("%.2f", energyTotal));
    totalEnergyUnit.setText("kWh");
    energyFirst.getText().setText(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_TOTAL_TODAY));
    energyFirst.getValue().setText(String.format("%.2f", energyToday) + " kWh");
    energySecond.getText().setText(monthName);
    energySecond.getValue().setText(String.format("%.2f", energyMonth) + " kWh");
    energyThird.getText().setText(yearName);
    energyThird.getValue().setText(String.format("%.2f", energyYear) + " kWh");
  }

  /**
   * Each saving is the factor times the matching production value: a factor of 0.5 and a total of
   * 1200 give 600.00, labelled kg. No other conversion is applied, so the factor alone sets the
   * scale of every result.
   */
  public void updateCO2Saving(double co2Factor, double productionTotal, double productionToday, double productionMonth,
      double productionYear) {
    double co2SavingTotal = co2Factor * productionTotal;
    totalCo2SavingValue.setText(String.format("%.2f", co2SavingTotal));
    totalCo2SavingUnit.setText("kg");

    co2SavingFirst.getText().setText(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_TOTAL_TODAY));
    double co2SavingToday = co2Factor * productionToday;
    co2SavingFirst.getValue().setText(String.format("%.2f", co2SavingToday) + " kg");
    co2SavingSecond.getText().setText(monthName);
    double co2SavingMonth = co2Factor * productionMonth;
    co2SavingSecond.getValue().setText(String.format("%.2f", co2SavingMonth) + " kg");
    co2SavingThird.getText().setText(yearName);
    double co2SavingYear = co2Factor * productionYear;
    co2SavingThird.getValue().setText(String.format("%.2f", co2SavingYear) + " kg");
  }

  /**
   * The currency text is read from the current device's structure on each call, and every link in
   * that chain must be non-null at that point. The total shows the currency as its unit, while
   * each row puts it before the number: EUR and 3.456 give EUR 3.46.
   */
  public void updateIncoming(double incoming, double incomingToday, double incomingMonth, double incomingYear) {
    String currency = BackgroundManager.getManager().getCurrentDevice().getStructure().getCurrency();
    totalIncomingUnit.setText(currency);
    totalIncomingValue.setText(String.format("%.2f", incoming));
    incomingFirst.getText().setText(App.getStringResource(R.string.IDS_APPSTRING_FRONIUS_TOTAL_TODAY));
    incomingFirst.getValue().setText(currency + " " + String.format("%.2f", incomingToday));
    incomingSecond.getText().setText(monthName);
    incomingSecond.getValue().setText(currency + " " + String.format("%.2f", incomingMonth));
    incomingThird.getText().setText(yearName);
    incomingThird.getValue().setText(currency + " " + String.format("%.2f", incomingYear));
  }
}
