package com.dornerio.centrolcenterios.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.dornerio.centrolcenterios.R;
import com.dornerio.centrolcenterios.controllers.SoundModeController;

/**
 * Full-size volume panel, the twin of BrightnessLayoutExpanded. The slider runs 0..255 like the
 * panel's and sets the music stream volume; the icon follows it in the same four bands.
 */
public class SoundModeLayoutExpanded extends ConstraintLayoutFade implements VerticalSeekBar.OnSeekBarChangeListener {
    public SoundModeController mSoundModeController;
    public AppCompatImageView mIconVolume;
    public VerticalSeekBar mVerticalSeekBar;

    public SoundModeLayoutExpanded(Context context) {
        super(context);

        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(R.layout.sound_expanded_layout, this, true);
        mVerticalSeekBar = this.findViewById(R.id.seekbar_volume_expanded);
        mIconVolume = this.findViewById(R.id.icon_volume_expanded);

        mVerticalSeekBar.setOnSeekBarChangeListener(this);
        mSoundModeController = new SoundModeController(context);
    }

    private void setIconVolume(int value) {
        if (value < 60) {
            mIconVolume.setImageResource(R.drawable.ic_volume_0);
        } else if (value < 120) {
            mIconVolume.setImageResource(R.drawable.ic_volume_1);
        } else if (value < 180) {
            mIconVolume.setImageResource(R.drawable.ic_volume_2);
        } else {
            mIconVolume.setImageResource(R.drawable.ic_volume);
        }
    }

    @Override
    public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser) {
        setIconVolume(progress);
        if (fromUser) {
            mSoundModeController.setStreamVolume(progress * mSoundModeController.getStreamMaxVolume() / verticalSeekBar.getMax());
        }
    }

    @Override
    public void onStartTrackingTouch(VerticalSeekBar verticalSeekBar) {
    }

    @Override
    public void onStopTrackingTouch(VerticalSeekBar verticalSeekBar) {
    }

    @Override
    public void onLongPressTouch(VerticalSeekBar verticalSeekBar) {
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reads the volume on every attach so the slider matches changes made elsewhere
        int progress = mSoundModeController.getStreamVolume() * mVerticalSeekBar.getMax() / mSoundModeController.getStreamMaxVolume();
        setIconVolume(progress);
        mVerticalSeekBar.setProgress(progress);
    }
}
