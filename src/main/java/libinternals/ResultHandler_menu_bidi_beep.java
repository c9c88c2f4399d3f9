/*
 * Serves three roles told apart by kind, sharing target and closing: a sound player built from a
 * CaptureActivity (kind 4, target a Context), a text-direction check over a g_2 heuristic (kind
 * 3), and a menu callback over a G_2 holder. As a menu callback, b() closes the action menu's
 * popup and reports the panel closed, while d() reports it opened. closing is both b()'s
 * reentrancy guard and the value isRtlText falls back on through isClosing().
 */
package libinternals;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import androidx.appcompat.widget.ActionMenuView;

import com.journeyapps.barcodescanner.CaptureActivity;
import h.G_2;

import java.io.IOException;
import m.m_2;
import m.w_2;
import m.x_2;

import n.j;



import N.g_2;
import N.h_2;

import b1.b_2;
import b1.c_2;

class ResultHandler_menu_bidi_beep {
	/**
	 * Kind 4 makes the hardware volume keys adjust STREAM_MUSIC. Target becomes the application
	 * context, which playSound reads resources from.
	 */
	public ResultHandler(CaptureActivity mCaptureActivity) {
		this.kind =4;
		// closing starts true here, so b() returns at once if it is ever called on this object.
		this.closing=true;
		    mCaptureActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
	    this.target =  mCaptureActivity.getApplicationContext();

	}

	/**
	 * Kind 3 holds a heuristic, and closing becomes the result isRtlText gives when it finds no
	 * strong character.
	 */
	public ResultHandler(g_2 heuristic, boolean closing) {
		this(3, heuristic);
		this.closing = closing;
	}





	  /**
	   * The closing flag is set for the whole body, so a nested call made while the menu is
	   * closing returns at once.
	   */
	  @Override
	    public void b(m_2 menu, boolean allMenusAreClosing) {
	      if (closing) {
	        return;
	      }
	      closing = true;
	      G_2 holder =  (G_2) target ;

	      ActionMenuView m= holder.n.a.f;
	      // With no menu view, the presenter steps are skipped but onPanelClosed still runs.
	      if (m != null ) {
	        j presenter=            m.y;
	        if (presenter != null) {
	          presenter.e();
	          w_2 popup = presenter.y;
	          if (popup != null && popup.b()) {
	        	  popup.i.dismiss();
	          }
	        }
	      }
	      // 108: support action bar panel
	      holder.o.onPanelClosed(108, menu);
	      // closing is cleared only after onPanelClosed returns; if a step throws, it stays true
	      // and later b() calls return at once.
	      closing = false;
	    }

	    @Override
	    public boolean d(m_2 menu) {
	      ((G_2) target).o.onMenuOpened(108, menu);
	      // The same panel id 108 is passed here as to onPanelClosed in b().
	      return true;
	    }

	    
	    
	    
	    
	    /**
	     * Returns true if the first strongly directional character among the first
	     * {@code count} characters is right-to-left, false if it is left-to-right.
	     * Falls back to {@link #isClosing()} when no heuristic is set or no strong
	     * character is found.
	     *
	     * @param chars the text to analyze
	     * @param count the count of characters to analyze
	     */
	    public boolean     isRtlText(CharSequence chars, int count) {
	      // Count must be between 0 and chars.length(), inclusive.
	      if (chars == null || count < 0 || chars.length() - count < 0) {
	        // For "abc", count 3 gives 3 - 3 = 0 and passes, while count 4 gives -1 and throws.
	        throw new IllegalArgumentException();
	      }
	       g_2 algorithm = (g_2) target;
	      if (algorithm == null) {
	        return   isClosing();
	      }
	      int direction = 2;
	      // Direction 2 means no strong character has been seen yet. The loop stops at the first
	      // one, and neutral characters keep it scanning.
	      for (int i = 0; i < count && direction == 2; i++) {
	        // For "1א", the digit (3, European number) keeps the scan going and the Hebrew letter
	        // (1) makes the result true.
	        byte directionality = Character.getDirectionality(chars.charAt(i));
	        ResultHandler defaultHeuristic = h_2.a;
	        switch (directionality) {
	          // 0, 14 and 15 are Character's LEFT_TO_RIGHT, LEFT_TO_RIGHT_EMBEDDING and
	          // LEFT_TO_RIGHT_OVERRIDE.
	          case 0:
	          case 14:
	          case 15:
	            // left-to-right
	            direction = 1;
	            break;
	          // 1, 2, 16 and 17 are RIGHT_TO_LEFT, RIGHT_TO_LEFT_ARABIC, RIGHT_TO_LEFT_EMBEDDING
	          // and RIGHT_TO_LEFT_OVERRIDE.
	          case 1:
	          case 2:
	          case 16:
	          case 17:
	            // right-to-left
	            direction = 0;
	            break;
	          default:
	            // So count 0, or a prefix of only neutral characters, ends in the isClosing()
	            // fallback.
	            direction = 2;
	            break;
	        }
	      }
	      if (direction == 0) {
	        return true;
	      }
	      if (direction == 1) {
	        return false;
	      }
	      return isClosing();
	    }


	/**
	 * Plays a raw resource once on a new MediaPlayer, opening it through the Context in target, so
	 * the kind-4 constructor must have built this object.
	 */
	public void playSound() {

		final int volumeRes = 2131755010;
		MediaPlayer mp = new MediaPlayer();
		mp.setAudioAttributes(new AudioAttributes.Builder()
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				.build());
		mp.setOnCompletionListener(new b_2());
		mp.setOnErrorListener(new c_2());
		try {
		  AssetFileDescriptor fileDescriptor = ((Context) target).getResources().openRawResourceFd(volumeRes);
		  try {
		    mp.setDataSource(
		      fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
		  } finally {
		    // The descriptor is closed right after setDataSource, whether that call succeeds or
		    // throws.
		    fileDescriptor.close();
		  }
		  // Both channels play at a tenth of the stream volume.
		  mp.setVolume(0.1f, 0.1f);
		  mp.prepare();
		  mp.start();
		} catch (IOException ioe) {
		  Log.w("d", ioe);
		  // On an IOException the player is reset and released here, so no player is left
		  // prepared.
		  mp.reset();
		  mp.release();
		}
	}



	
}
