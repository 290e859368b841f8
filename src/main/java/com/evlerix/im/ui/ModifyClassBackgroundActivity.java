/*
 * Shows the class background choices in a grid and holds the chosen index; the chosen name is sent
 * only when the screen is left. The grid adapter reads selectedPosition to mark the chosen cell,
 * and ModifyBackgroundClickListener receives each cell's position. UpdateBackgroundTask sends the
 * name and starts a sync after the screen has closed.
 */
package com.evlerix.im.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.api.ClassApi;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.util.ActivityNavigator;

/**
 * Pick a class card background (opened with "IMClass"). Tapping one selects it and leaves;
 * leaving with a new choice sends it to class/update_background and syncs the class list.
 */
public class ModifyClassBackgroundActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Names sent to the server; BACKGROUND_RES must list the drawables in the same order and
     * length, because both arrays are read with the same index.
     */
    static final String[] BACKGROUNDS = { "class_bg_1", "class_bg_2", "class_bg_3", "class_bg_4" };
    static final int[] BACKGROUND_RES = { R.drawable.class_bg_1, R.drawable.class_bg_2,
            R.drawable.class_bg_3, R.drawable.class_bg_4 };

    IMClass imClass;
    /**
     * -1 means no choice, which is also the case when the class's stored background is not in
     * BACKGROUNDS.
     */
    int selectedPosition = -1;
    /**
     * The index at opening, compared on leaving so that an unchanged choice is not sent.
     */
    private int initialPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_class_background);
        ((TextView) findViewById(R.id.title)).setText("班级背景");
        findViewById(R.id.back_layout).setOnClickListener(this);
        imClass = (IMClass) getIntent().getSerializableExtra("IMClass");
        // The last matching name would win, but the names are distinct, so at most one matches.
        if (imClass != null && !TextUtils.isEmpty(imClass.getClassBackground())) {
            String current = imClass.getClassBackground();
            for (int i = 0; i < BACKGROUNDS.length; i++) {
                if (BACKGROUNDS[i].equals(current)) {
                    selectedPosition = i;
                }
            }
        }
        initialPosition = selectedPosition;
        GridView grid = (GridView) findViewById(R.id.background_grid);
        grid.setAdapter(new BackgroundAdapter(this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Sends only a real change: with class_bg_2 stored (index 1), picking index 3 sends
        // class_bg_4, while picking index 1 again sends nothing.
        if (imClass != null && selectedPosition >= 0 && selectedPosition != initialPosition) {
            new UpdateBackgroundTask(imClass.getClassId(), BACKGROUNDS[selectedPosition]).execute();
        }
        // The screen closes without waiting; the task's toast and sync come afterwards.
        finish();
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }

    /**
     * Static, so it holds only the id and the name, not the activity.
     */
    static class UpdateBackgroundTask extends AsyncTask<Void, Void, Boolean> {
        final String classId;
        final String background;

        UpdateBackgroundTask(String classId, String background) {
            this.classId = classId;
            this.background = background;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return ClassApi.updateClassAvatarOrBackground(classId, background, false);
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            if (ok) {
                ActivityNavigator.showToast("班级背景已修改");
                ActivityNavigator.startSchoolMessageSync();
            } else {
                ActivityNavigator.showToast("修改失败，请重试");
            }
        }
    }

    static class BackgroundAdapter extends BaseAdapter {
        final ModifyClassBackgroundActivity activity;

        BackgroundAdapter(ModifyClassBackgroundActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return BACKGROUNDS.length;
        }

        @Override
        public Object getItem(int position) {
            return BACKGROUNDS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled, so the image, mark and listener below are set on every call to
            // make a reused cell show its new position.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.modify_class_background_item, parent, false);
            }
            ((ImageView) convertView.findViewById(R.id.image)).setImageResource(BACKGROUND_RES[position]);
            convertView.findViewById(R.id.selected)
                    .setVisibility(position == activity.selectedPosition ? View.VISIBLE : View.GONE);
            // A new listener per call carries this cell's position.
            convertView.setOnClickListener(new ModifyBackgroundClickListener(this, position));
            return convertView;
        }
    }
}
