/*
 * Connects the layout's views to the fields of an AudioControlFragment. The constructor looks up
 * ten views by id in the given source view and stores each one in the matching field of the
 * fragment. unbind sets those fields back to null and forgets the fragment. unbind may run only
 * once per binding: a second call throws.
 */
package com.welretor.audioswipe.views.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.views.custom_views.GlowView;

public class AudioControlFragment_ViewBinding implements Unbinder {
  private AudioControlFragment target;

  public AudioControlFragment_ViewBinding(AudioControlFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the source or the view has a
    // different type; the quoted text names the field in that error.
    target.albumArtworkImageView = Utils.findRequiredViewAsType(source, R.id.ivAlbumArtwork, "field 'albumArtworkImageView'", ImageView.class);
    target.albumArtworkGlowView = Utils.findRequiredViewAsType(source, R.id.glowView, "field 'albumArtworkGlowView'", GlowView.class);
    target.audioTitleTextView = Utils.findRequiredViewAsType(source, R.id.tvTitleInformation, "field 'audioTitleTextView'", TextView.class);
    target.audioArtistTextView = Utils.findRequiredViewAsType(source, R.id.tvArtistInformation, "field 'audioArtistTextView'", TextView.class);
    target.audioAlbumTextView = Utils.findRequiredViewAsType(source, R.id.tvAlbumInformation, "field 'audioAlbumTextView'", TextView.class);
    target.audioQualityTextView = Utils.findRequiredViewAsType(source, R.id.tvAudioQuality, "field 'audioQualityTextView'", TextView.class);
    target.audioProgressTextView = Utils.findRequiredViewAsType(source, R.id.tvAudioPosition, "field 'audioProgressTextView'", TextView.class);
    target.audioLengthTextView = Utils.findRequiredViewAsType(source, R.id.tvAudioLength, "field 'audioLengthTextView'", TextView.class);
    target.audioProgressSeekBar = Utils.findRequiredViewAsType(source, R.id.sbAudioProgress, "field 'audioProgressSeekBar'", SeekBar.class);
    target.fullScreenHintTextView = Utils.findRequiredViewAsType(source, R.id.tvFullScreenInfo, "field 'fullScreenHintTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    AudioControlFragment target = this.target;
    // This guard makes a second unbind fail loudly instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a later call always reaches the guard above.
    this.target = null;

    target.albumArtworkImageView = null;
    target.albumArtworkGlowView = null;
    target.audioTitleTextView = null;
    target.audioArtistTextView = null;
    target.audioAlbumTextView = null;
    target.audioQualityTextView = null;
    target.audioProgressTextView = null;
    target.audioLengthTextView = null;
    target.audioProgressSeekBar = null;
    target.fullScreenHintTextView = null;
  }
}
