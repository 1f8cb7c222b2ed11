/*
 * Part of the stand-in for the absent native engine (see README): URLs (http, https, ftp, www.)
 * and e-mail addresses written in a text page's text (see TextData.Links), given as written.
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFTextLink;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFTextLink.class)
public class ShadowPDFTextLink {

    @Implementation
    protected int Na_countLinks(long textLinkHandle, Integer count) {
        TextData.Links links = TextData.Links.of(textLinkHandle);
        if (links == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(count, links.ranges.size());
        return 0;
    }

    @Implementation
    protected String Na_getLink(long textLinkHandle, int index, Integer ret) {
        TextData.Links links = TextData.Links.of(textLinkHandle);
        if (links == null || index >= links.ranges.size()) {
            Out.set(ret, links == null ? Status.BAD_HANDLE : PDFException.ERRCODE_NOTFOUND);
            return null;
        }
        return links.link(index);
    }

    @Implementation
    protected int Na_release(long textLinkHandle) {
        if (TextData.Links.of(textLinkHandle) == null) {
            return Status.BAD_HANDLE;
        }
        Handles.remove(textLinkHandle);
        return 0;
    }

    @Implementation
    protected int Na_getSelection(long textLinkHandle, int index, Long textSelectionHandle) {
        TextData.Links links = TextData.Links.of(textLinkHandle);
        if (links == null) {
            return Status.BAD_HANDLE;
        }
        if (index >= links.ranges.size()) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        int[] r = links.ranges.get(index);
        Out.set(textSelectionHandle, Handles.put(TextData.Selection.range(links.page, r[0], r[1])));
        return 0;
    }
}
