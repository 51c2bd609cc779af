/*
 * Inflates the loading screen layout and holds its status text and progress bar, so a host can
 * attach the root view, change the message and drive the bar directly; it keeps no restorable
 * state.
 */
package tv.pelvelix.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.pelvelix.R;

public class LoadActivityView implements ViewMvc {
    private  View rootView;
    private TextView statusText;
    private ProgressBar progressBar;

    public LoadActivityView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.activity_load,container, false);
        statusText = rootView.findViewById(R.id.status_text);
        progressBar = rootView.findViewById(R.id.progress);
        // The bar starts hidden and empty on a 0–100 scale, so a caller using getProgressBar must
        // show it and set values in that range.
        progressBar.setProgress(0);
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setMax(100);
        statusText.setText("Загрузка...");
    }

    public void setStatusText(String text){
        statusText.setText(text);
    }


    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public Bundle getViewState() {
        return null;
    }
}
