/*
 * Part of the stand-in for the absent native engine (see README): long jobs do their work when
 * they start, so a progress is always finished at 100 percent.
 */
package engine;

import com.zaltero.gsdk.pdf.Progress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Progress.class)
public class ShadowProgress {

    @Implementation
    protected int Na_continue(long handle, int timeout) {
        return Handles.get(handle, Task.class) != null ? Progress.FINISHED : Status.BAD_HANDLE;
    }

    @Implementation
    protected int Na_getPercent(long handle, Integer percent) {
        if (Handles.get(handle, Task.class) == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(percent, 100);
        return 0;
    }

    @Implementation
    protected int Na_release(long handle, long annotHandle, long formControlHandle) {
        if (Handles.get(handle, Task.class) == null) {
            return Status.BAD_HANDLE;
        }
        Handles.remove(handle);
        return 0;
    }
}
