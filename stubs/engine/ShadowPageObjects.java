/*
 * Part of the stand-in for the absent native engine (see README): the object list of a page, on
 * the PageContent record. An insert index out of range puts the object last (on top).
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.pageobjects.PageObject;
import com.zaltero.gsdk.pdf.pageobjects.PageObjects;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PageObjects.class)
public class ShadowPageObjects {
    private interface Job {
        int run(PageContent list) throws Exception;
    }

    /** Runs job on the list of listHandle, parsed up to date, if it belongs to the page. */
    private static int with(long pageHandle, long listHandle, Job job) {
        PageContent list = PageContent.of(pageHandle, listHandle);
        if (list == null) {
            return Status.BAD_HANDLE;
        }
        try {
            list.sync();
            return job.run(list);
        } catch (Exception e) {
            return Status.of(e);
        }
    }

    @Implementation
    protected int Na_getType(long pageHandle, long pageObjHandle, Integer retCode) {
        PageContent.Obj o = PageContent.Obj.of(pageHandle, pageObjHandle);
        Out.set(retCode, o == null ? Status.BAD_HANDLE : 0);
        return o == null ? 0 : o.type;
    }

    @Implementation
    protected int Na_countObjects(long pageHandle, long pageObjsHandle, int type, Integer count) {
        return with(pageHandle, pageObjsHandle, list -> {
            Out.set(count, list.objects(type).size());
            return 0;
        });
    }

    @Implementation
    protected int Na_getObject(long pageHandle, long pageObjsHandle, int type, int index, Long pageObjectHandle) {
        return with(pageHandle, pageObjsHandle, list -> {
            List<PageContent.Obj> objects = list.objects(type);
            if (index < 0 || index >= objects.size()) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            Out.set(pageObjectHandle, Handles.put(objects.get(index)));
            return 0;
        });
    }

    /** The object must be of the page, of type (unless TYPE_ALL) and in no list. */
    @Implementation
    protected int Na_insertObject(long pageHandle, long pageObjsHandle, int type, int index, long pageObjectHandle) {
        PageContent.Obj o = PageContent.Obj.of(pageHandle, pageObjectHandle);
        if (o == null) {
            return Status.BAD_HANDLE;
        }
        return with(pageHandle, pageObjsHandle, list -> {
            if (o.owner != null || (type != PageObject.TYPE_ALL && type != o.type)) {
                return PDFException.ERRCODE_PARAM;
            }
            list.insert(type, index, o);
            return 0;
        });
    }

    @Implementation
    protected int Na_generateContents(long pageHandle, long pageObjsHandle) {
        return with(pageHandle, pageObjsHandle, list -> {
            list.generate();
            return 0;
        });
    }

    @Implementation
    protected int Na_removeObject(long pageHandle, long pageObjsHandle, long pageObjHandle) {
        PageContent.Obj o = PageContent.Obj.of(pageHandle, pageObjHandle);
        if (o == null) {
            return Status.BAD_HANDLE;
        }
        return with(pageHandle, pageObjsHandle, list -> {
            if (o.owner != list) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            list.remove(o);
            return 0;
        });
    }
}
