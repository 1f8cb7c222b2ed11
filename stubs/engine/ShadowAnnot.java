/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.annots.Annot;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Annot.class)
public class ShadowAnnot {

    // ---- annotations (issue 5) ----

    // ---- actions of links and widgets (issue 6) ----

    @Implementation
    protected int Na_countActions(long handle, int trigger, Integer count) {
        ActionList list = ActionList.ofAnnot(handle, trigger);
        return list == null ? Status.BAD_HANDLE : list.count(count);
    }

    @Implementation
    protected int Na_getAction(long handle, int trigger, int index, Long action) {
        ActionList list = ActionList.ofAnnot(handle, trigger);
        return list == null ? Status.BAD_HANDLE : list.get(index, action);
    }

    @Implementation
    protected int Na_setAction(long handle, int trigger, int index, long action) {
        ActionList list = ActionList.ofAnnot(handle, trigger);
        return list == null ? Status.BAD_HANDLE : list.set(index, action);
    }

    @Implementation
    protected int Na_insertAction(long handle, int trigger, int index, long action) {
        ActionList list = ActionList.ofAnnot(handle, trigger);
        return list == null ? Status.BAD_HANDLE : list.insert(index, action);
    }

    @Implementation
    protected int Na_removeAction(long handle, int trigger, int index) {
        ActionList list = ActionList.ofAnnot(handle, trigger);
        return list == null ? Status.BAD_HANDLE : list.remove(index);
    }

    @Implementation
    protected int Na_removeAllActions(long handle, int trigger) {
        ActionList list = ActionList.ofAnnot(handle, trigger);
        return list == null ? Status.BAD_HANDLE : list.removeAll();
    }
}
