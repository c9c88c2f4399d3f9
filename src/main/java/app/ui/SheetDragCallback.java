/*
 * Supplies drag handling for two sheet behaviors, casting target by kind. With kind 0 the
 * overrides work on a BottomSheetBehavior and move the child only vertically. With kind 1 they
 * work on a SideSheetBehavior and move it only horizontally. On release, n0 turns the child's
 * position and velocity into a numeric target state and passes it to the behavior along with true.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.util.Set;

public final class SheetDragCallback extends R0.b_2 {
	
	public final int kind;
	public final C.b_2 target;

    public SheetDragCallback(C.b_2 mBottomSheet, int kind) {
    	this.kind = kind;
    	this.target =  mBottomSheet;
	}

        @Override
        public final int l(View child, int left) {
    	  // For kind 0 the child's current left is returned, so a bottom sheet never shifts
    	  // sideways. Other kinds pass left to a_2.i with J() and I() from cast.a.
    	  switch(this.kind) {
    	  case 0:

    	  	return child.getLeft();
    	  default:
    	  	final SideSheetBehavior cast = (SideSheetBehavior) this.target;
    	    return       android.support.v4.media.session.a_2.i(
    	  		        left, cast.a.J(), cast.a.I());  
    	  }
    		  
        }

      @Override
      public final int m(View child, int top) {
    	  switch(this.kind) {
    	  case 0:

    	      // For kind 0 the proposed top goes to a_2.i together with x() and this callback's
    	      // R(). Other kinds keep the current top, so a side sheet never moves vertically.
    	      return  android.support.v4.media.session.a_2.i(top, ((BottomSheetBehavior) this.target).x(), R());  
    	  default:
    		  
    		  return child.getTop();
    	  }
  
      }

      @Override
      public int R() {
    	  switch(this.kind) {
    	  case 0:

    		  final BottomSheetBehavior cast = (BottomSheetBehavior) this.target;
      	      return cast.I ? cast.T :       cast.G;   
    	  default:
    		  
    		  return super.R();
    	  }
  
      }

      @Override
      public int Q(View child) {
    	  switch(this.kind) {
    	  case 1:
    	  	final SideSheetBehavior cast = (SideSheetBehavior) this.target;
    	    // Only kind 1 returns l plus o. Kind 0, and any kind above 1, falls back to the base
    	    // class value.
    	    return cast.l + cast.o;
    	  default:
    		  
    		  return super.Q(child);
    	  }
  
      }

      @Override
      public final boolean M0(View child, int pointerId) {
    	  switch(this.kind) {
    	  case 0:

    	        final BottomSheetBehavior cast = (BottomSheetBehavior) this.target;
    	        // The child is refused while L equals 1 or a0 is set.
    	        if (cast.L == 1 || cast.a0) {
    	          return false;
    	        }
    	        // When L is 3 and the pointer matches Y, the referenced scrolling child can veto
    	        // the capture.
    	        if (cast.L == 3 && cast.Y == pointerId) {
    	          final View scrollingChild = cast.V != null ? (View) cast.V.get() : null;
    	          // A child that can still scroll up keeps the touch
    	          if (scrollingChild != null && scrollingChild.canScrollVertically(-1)) {
    	            return false;
    	          }
    	        }
    	        System.currentTimeMillis();
    	        // Otherwise the capture succeeds only for the exact view held by U. A null or
    	        // cleared reference refuses.
    	        return cast.U != null && cast.U.get() == child;
    	  default:
    	  	final SideSheetBehavior cast1 = (SideSheetBehavior) this.target;
    	  	  // The side sheet accepts only when h is not 1 and p holds this same child.
    	  	  return cast1.h != 1 && 		        (cast1.p != null && cast1.p.get() == child);   
      	  }
  
      }

      @Override
      public final void m0(final View child, int left, int top) {
      	switch(this.kind) {
      	case 0:

      		  ((BottomSheetBehavior) this.target).u(top);   
      		  return;
      	default:
      		final SideSheetBehavior cast1 = (SideSheetBehavior) this.target;
      	      // The sheet's margins are recomputed from the child's left and right through O0 and
      	      // written back, so its layout follows the dragged child.
      	      final View sheet = cast1.q != null ? (View) cast1.q.get() : null;
		      if (sheet != null) {
		        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) sheet.getLayoutParams();
		        if (params != null) {
		          cast1.a.O0(     params, child.getLeft(), child.getRight());
		          sheet.setLayoutParams(params);
		        }
		      }
		      final Set callbacks = cast1.u ;
		      if (!callbacks.isEmpty()) {
		    	  cast1.a.k(left);
		    	  for (Object callback :   callbacks ) {
		    	    callback.getClass();
		    	    throw new ClassCastException();
		    	  }
		      }  
		      return;
      }
      }

      @Override
      public final void n0(final View releasedChild, float xvel, float yvel) {
      	switch(this.kind) {
      	case 0:

      		  final BottomSheetBehavior cast = (BottomSheetBehavior) this.target;
      		  int targetState;
      	      // An upward release gives 3 when b is set. Otherwise it gives 6 if the top is still
      	      // below E, and 3 if not.
      	      if (yvel < 0) {                   // Moving up

      	        if (cast.b) {
      	          targetState = 3;
      	        } else {
      	          int currentTop = releasedChild.getTop();
      	          System.currentTimeMillis();
      	          if (currentTop > cast.E) {
      	            targetState = 6;
      	          } else {
      	            targetState = 3;
      	          }
      	        }
      	      } else if (cast.I && cast.D(releasedChild, yvel)) {
      	        if ((Math.abs(xvel) < Math.abs(yvel))
      	            && (yvel > cast.d)) {
      	          // Fast vertical fling: hide
      	          targetState = 5;
      	        } else {
      	          int currentTop = releasedChild.getTop();
      	          if (currentTop <= (cast.x() + cast.T) / 2) {
      	            if (cast.b
      	                || Math.abs(releasedChild.getTop() - cast.x())
      	                < Math.abs(releasedChild.getTop() - cast.E)) {
      	              targetState = 3;
      	            } else {
      	              targetState = 6;
      	            }
      	          } else {
      	            targetState = 5;
      	          }
      	        }
      	      } else if (yvel == 0 || Math.abs(xvel) > Math.abs(yvel)) {
      	        // Not a vertical fling: settle to the closest state
      	        int currentTop = releasedChild.getTop();
      	        // A release with no vertical speed, or a mostly sideways one, settles by distance.
      	        // With b set, the nearer of D and G picks 3 or 4.
      	        if (cast.b) {
      	          if (Math.abs(currentTop - cast.D) < Math.abs(currentTop - cast.G)) {
      	            targetState = 3;
      	          } else {
      	            targetState = 4;
      	          }
      	        } else if (currentTop < cast.E) {
      	          // Here the top itself is compared with its distance to G. For example, with top
      	          // 100 and G 800, 100 < 700 gives 3.
      	          if (currentTop < Math.abs(currentTop - cast.G)) {
      	            targetState = 3;
      	          } else {
      	            targetState = 6;

      	          }
      	        } else if (Math.abs(currentTop - cast.E) < Math.abs(currentTop - cast.G)) {
      	          // At or below E, state 6 is chosen when E is nearer than G, and 4 otherwise.
      	          targetState = 6;

      	        } else {
      	            targetState = 4;  
      	    	  
      	        }
      	      } else {
      	        // Moving down
      	        int currentTop;
      	        // A downward release gives 6 only when b is clear and E is nearer than G.
      	        // currentTop is assigned inside the condition, and only when b is clear.
      	        if (!cast.b && Math.abs((currentTop = releasedChild.getTop()) - cast.E) < Math.abs(currentTop - cast.G)) {
      	          targetState = 6;
      	        } else {
      	          targetState = 4;
      	        }
      	      }
      	          // Every path above assigns targetState before this single hand-off to the
      	          // behavior.
      	          cast.E(releasedChild, targetState, true);
      	          return;
      	default:
      		final SideSheetBehavior cast1 = (SideSheetBehavior) this.target;
      		// The state starts at 3 and stays there when W accepts xvel. The branches below may
      		// switch it to 5.
      		boolean expandedFling = cast1.a.W(xvel);
      		int sideState = 3;
      		if (!expandedFling) {
      		  if (cast1.a.I0(releasedChild, xvel)) {
      		    if (cast1.a.Y(xvel, yvel) || cast1.a.X(releasedChild)) {
      		      sideState = 5;
      		    }
      		  } else if (xvel == 0 || !(Math.abs(xvel) > Math.abs(yvel))) {
      		    // A slow or mostly vertical release picks 5 when the left edge is at least as
      		    // close to F() as to D(). For example, with left 300, D() 0 and F() 400, 300 >=
      		    // 100 gives 5.
      		    int left = releasedChild.getLeft();
      		    if (Math.abs(left - cast1.a.D()) >= Math.abs(left - cast1.a.F())) {
      		      sideState = 5;
      		    }
      		  } else {
      		    // A mostly horizontal release that I0 rejected always ends in 5.
      		    sideState = 5;
      		  }
      		}
      		cast1.t(releasedChild, sideState, true);
      		return;
      
      }
      }

      @Override
      public final void l0(int state) {switch(this.kind) {
     	case 0:

     		 // Only state 1 is handled: when K is set, the bottom sheet receives C(1). Other
     		 // states change nothing.
     		 if (state == 1) {
     		        BottomSheetBehavior cast = (BottomSheetBehavior) this.target;

     		          if (cast.K) {
     		            cast.C(1);
     		          }
     		      }
     		 return;
     	default:
     		
     		 // Same rule for the side sheet: state 1 with g set calls r(1), and any other state is
     		 // ignored.
     		 if (state == 1) {
     		          final SideSheetBehavior cast1 = (SideSheetBehavior) this.target;
     		          if (cast1.g) {
     		        	  cast1.r(1);
     		          }
     		 }
     		 return;
     
     }}}
