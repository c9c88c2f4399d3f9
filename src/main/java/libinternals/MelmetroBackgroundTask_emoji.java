/*
 * Under case 1, calls Y.j.a().c() only when Y.j.k is non-null, inside a named trace section.
 */
package libinternals;

import android.os.Trace;

// EmojiCompat initializer (kind 1), merged by R8 into app/melmetro/MelmetroBackgroundTask.java; no app code reaches it.
class MelmetroBackgroundTask_emoji {
            case 1:
                try {
                    Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");
                    if (Y.j.k != null) {
                        Y.j.a().c();
                    }
                } finally {
                    // Closed in finally, so the section stays paired even if c() throws.
                    Trace.endSection();
                }
                break;
}
