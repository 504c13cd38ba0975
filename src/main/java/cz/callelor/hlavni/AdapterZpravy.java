/*
 * List adapter that puts each message string into its own row. getView inflates a new
 * list_single_zadost row on every call, without reusing the passed view, and writes the string at
 * the given position into that row's txtZadostCas text.
 */
package cz.callelor.hlavni;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.callelor.R;

import java.util.ArrayList;

public class AdapterZpravy extends ArrayAdapter<String> {
  private final Activity activity;
  private ArrayList<String> arZpravy;

  AdapterZpravy(Activity activity, ArrayList<String> arZpravy) {
    super(activity, R.layout.list_single_osoba, arZpravy);
    // Held so getView can read rows directly from the same list object the caller passed in.
    this.arZpravy = arZpravy;
    this.activity = activity;
  }

  @Override
  @NonNull
  public View getView(int position, View view, @NonNull ViewGroup parent) {
    LayoutInflater inflater = activity.getLayoutInflater();
    View rowView = inflater.inflate(R.layout.list_single_zadost, null, true);
    TextView txtZadostCas;

    if (position <= arZpravy.size()) {
      String zadost = arZpravy.get(position);
      txtZadostCas = rowView.findViewById(R.id.txtZadostCas);
      txtZadostCas.setText(zadost);
    }
    return rowView;
  }

}
