package app.tasks;

import com.melraren.oasispunta.MainActivity;

/**
 * Work run later on a screen's thread; kind selects the work and how target is cast.
 */
public final class DelayedRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 21:
                // the login is over: the button can be pressed again
                ((MainActivity) target).loginButton.setText("ACCEDI");
                break;
        }
    }
}
