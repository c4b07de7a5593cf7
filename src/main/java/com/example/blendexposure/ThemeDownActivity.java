/*
 * Shows a vertical list of themes and returns the one picked to the caller. Picking runs the
 * adapter's onDelete callback, which stores the position in the static selectedTheme, returns it
 * as the "theme" extra with RESULT_OK and finishes. The back button and back key finish without
 * setting a result and play an exit animation.
 */
package com.example.blendexposure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ThemeDownActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView backButton;
    private RecyclerView themeList;
    private ThemeDownAdapter adapter;
    private LinearLayoutManager layoutManager;
    
    /**
     * Position of the last theme picked, kept statically so it outlives this activity; 0 until
     * something is picked.
     */
    public static int selectedTheme = 0;
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_theme_down);

        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        themeList = findViewById(R.id.theme_group_lists);
        themeList.setLayoutManager(layoutManager);
        adapter = new ThemeDownAdapter(this);
        adapter.deleteListener = themeSelectListener;
        themeList.setAdapter(adapter);
        
    }
    
    /**
     * Installed as the adapter's deleteListener, but here the callback selects a theme and closes
     * the screen; it removes nothing.
     */
    private ThemeDownAdapter.OnDeleteListener themeSelectListener = new ThemeDownAdapter.OnDeleteListener() {
        @Override
        public void onDelete(final int position) {
            selectedTheme = position;
            
            Intent data = new Intent();
            data.putExtra("theme", position);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    };

    public void onClick(View v) {
        // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
        if (v == backButton) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handled here so the back key plays the same exit transition as the back button;
        // returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
