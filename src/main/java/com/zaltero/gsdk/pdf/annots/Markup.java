package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.DateTime;

/**
 * Markup annotation class.
 */
public class Markup extends Annot {

    /**
     * Line ending styles
     */
    public static final String LINEENDINGSTYLE_NONE = "None";
    /**
     * These names are passed to the native layer as given; setLineEndingStyle in Polyline checks
     * only that they are non-blank, not that they are one of these.
     */
    public static final String LINEENDINGSTYLE_SQUARE = "Square";
    public static final String LINEENDINGSTYLE_CIRCLE = "Circle";
    public static final String LINEENDINGSTYLE_DIAMOND = "Diamond";
    public static final String LINEENDINGSTYLE_OPENARROW = "OpenArrow";
    public static final String LINEENDINGSTYLE_CLOSEDARROW = "ClosedArrow";
    public static final String LINEENDINGSTYLE_BUTT = "Butt";
    public static final String LINEENDINGSTYLE_REVERSEOPENARROW = "ROpenArrow";
    public static final String LINEENDINGSTYLE_REVERSECLOSEDARROW = "RClosedArrow";
    public static final String LINEENDINGSTYLE_SLASH = "Slash";


    /**
     * Constants, Markup annotation intent
     */
    public static final String INTENTNAME_FREETEXT_CALLOUT = "FreeTextCallout";
    /**
     * setIntent compares against literal strings equal to these values rather than the constants,
     * so renaming a value here does not change that check.
     */
    public static final String INTENTNAME_FREETEXT_TYPEWRITER = "FreeTextTypewriter";
    public static final String INTENTNAME_LINE_ARROW = "LineArrow";
    public static final String INTENTNAME_LINE_DIMENSION = "LineDimension";
    public static final String INTENTNAME_POLYLINE_DIMENSION = "PolyLineDimension";
    public static final String INTENTNAME_POLYGON_CLOUD = "PolygonCloud";
    public static final String INTENTNAME_POLYGON_DIMENSION = "PolygonDimension";


    /**
     * Markup annotation state models
     */
    public static final int STATEMODEL_MARKED = 0;
    /**
     * The state model values 0 and 1 are also the only range countStateAnnots and getStateAnnot
     * accept.
     */
    public static final int STATEMODEL_REVIEW = 1;

    /**
     * Marked states
     */
    public static final int STATE_MARKED_MARKED = 0;
    public static final int STATE_MARKED_UNMARKED = 1;

    /**
     * Review states
     */
    public static final int STATE_REVIEW_ACCEPTED = 0;
    /**
     * Review states run without gaps from 0 to 4, and checkState depends on that because it tests
     * a range, not each value.
     */
    public static final int STATE_REVIEW_REJECTED = 1;
    public static final int STATE_REVIEW_CANCELLED = 2;
    public static final int STATE_REVIEW_COMPLETED = 3;
    public static final int STATE_REVIEW_NONE = 4;


    /**
     * Constructor, constructs a markup annotation with handle of markup annotation.
     *
     * @param annotHandle The handle of markup annotation.
     */
    protected Markup(long annotHandle) {
        // A handle of 0 means no annotation. Every method checks for it first and throws
        // PDFException(9999) before any native call.
        super(annotHandle);
    }


    /**
     * To check whether it is a text markup.
     *
     * @return boolean true means it's a text markup, otherwise not.
     * @throws PDFException If the action fails, throw the exception.
     */
    public boolean isTextMarkup() throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        boolean b = false;
        // This starts at -1 so the check below throws unless the native call writes a success
        // status into it. It has to be a fresh instance because the status is read back from this
        // very object.
        Integer ret = new Integer(-1);
        String contentType = Na_getType(mAnnotHandle, ret);

        if (ret != 0)
            throw new PDFException(ret);

        // Only these four subtypes count as text markup. The comparison is exact and
        // case-sensitive.
        if (contentType.contentEquals("Highlight")
                || contentType.contentEquals("Underline")
                || contentType.contentEquals("Squiggly")
                || contentType.contentEquals("StrikeOut"))
            b = true;

        return b;
    }

    /**
     * Get subject of markup annotation.
     *
     * @return Subject of this markup annotation.
     * @throws PDFException If the action fails, throw the exception.
     */
    public String getSubject() throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Integer ret = new Integer(0);
        String str = Na_getSubject(mAnnotHandle, ret);
        // -14 is not treated as an error here; the subject is then returned exactly as the native
        // call gave it.
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
            throw new PDFException(ret);

        return str;
    }

    /**
     * Get title(aka author) of markup annotation.
     *
     * @return Title(author) of this markup annotation.
     * @throws PDFException If the action fails, throw the exception.
     */
    public String getTitle() throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Integer ret = new Integer(0);
        String str = Na_getTitle(mAnnotHandle, ret);

        // Unlike getSubject, this method does not accept -14, so it throws like any other nonzero
        // status.
        if (ret != 0)
            throw new PDFException(ret);

        return str;
    }

    /**
     * Get opacity of markup annotation. Opacity value range is 0.0~1.0.
     *
     * @return Opacity In the range 0~1.0.
     * @throws PDFException If the action fails, throw the exception.
     */
    public float getOpacity() throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Float b = new Float(0);
        int ret = Na_getOpacity(mAnnotHandle, b);

        // On -14 the method returns whatever the Float holds, which is its starting value 0 unless
        // the native call wrote to it.
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
            throw new PDFException(ret);

        return b;
    }

    /**
     * Get creation datetime of markup annotation.
     *
     * @return The creation date and time of this annotation, null if it does not exist.
     * @throws PDFException If the action fails, throw the exception.
     */
    public DateTime getCreationDateTime() throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        DateTime date = new DateTime();
        int ret = Na_getCreationDateTime(mAnnotHandle, date);
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
            throw new PDFException(ret);

        // -14 maps to null, so callers can tell a missing date from a real one.
        return (ret == PDFException.ERRCODE_NOTFOUND) ? null : date;
    }

    /**
     * Get intent of markup annotation.
     *
     * @return The intent of Markup annotation.
     * @throws PDFException If the action fails, throw the exception.
     */
    public String getIntent() throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Integer ret = new Integer(0);
        String intent = Na_getIntent(mAnnotHandle, ret);
        // -14 is accepted, and the intent is returned as the native call gave it.
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
            throw new PDFException(ret);

        return intent;
    }

    /**
     * Set subject for markup annotation.
     *
     * @param subject The subject of markup annotation
     * @throws PDFException If the action fails, throw the exception.
     */
    public void setSubject(String subject) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        int ret = Na_setSubject(mAnnotHandle, subject);
        if (ret != 0)
            throw new PDFException(ret);
    }

    /**
     * Set title for markup annotation.
     *
     * @param title the title of markup annotation
     * @throws PDFException If the action fails, throw the exception.
     */
    public void setTitle(String title) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        int ret = Na_setTitle(mAnnotHandle, title);
        if (ret != 0)
            throw new PDFException(ret);
    }

    /**
     * Set opacity for markup annotation.
     *
     * @param opacity In the range 0~1.0.
     * @throws PDFException If the action fails, throw the exception.
     */
    public void setOpacity(float opacity) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // Both bounds are inclusive, so 0 and 1.0 pass, while -0.1 or 1.01 fail with -9 before any
        // native call.
        if (opacity < 0 || opacity > 1.0)
            throw new PDFException(PDFException.ERRCODE_PARAM);

        int ret = Na_setOpacity(mAnnotHandle, opacity);
        if (ret != 0)
            throw new PDFException(ret);
    }


    /**
     * Set creation datetime for markup annotation.
     *
     * @param dateTime The date and time of creation to be set.
     * @throws PDFException If the action fails, throw the exception.
     */
    public void setCreationDateTime(DateTime dateTime) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        if (dateTime == null)
            throw new PDFException(PDFException.ERRCODE_PARAM);

        int ret = Na_setCreationDateTime(mAnnotHandle, dateTime);
        if (ret != 0)
            throw new PDFException(ret);
    }

    /**
     * Set intent for markup annotation.
     *
     * @param intent The intent to set.
     * @throws PDFException If the action fails, throw the exception.
     */
    public void setIntent(String intent) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // Null and blank values such as "  " are rejected. A non-blank value is passed on
        // untrimmed.
        if (intent == null || intent.trim().length() < 1)
            throw new PDFException(PDFException.ERRCODE_PARAM);

        // A dimension intent is taken only by the Line, PolyLine or Polygon annotation it is named
        // for; on any other type it fails with -16. Other intents pass, and the match is exact and
        // case-sensitive.
        if ((!this.getType().contentEquals("Line") && intent.contentEquals("LineDimension"))
                || (!this.getType().contentEquals("PolyLine") && intent.contentEquals("PolyLineDimension"))
                || (!this.getType().contentEquals("Polygon") && intent.contentEquals("PolygonDimension")))
            throw new PDFException(PDFException.ERRCODE_UNSUPPORTED);

        int ret = Na_setIntent(mAnnotHandle, intent);
        if (ret != 0)
            throw new PDFException(ret);
    }


    /**
     * Count the number of annotations which have specified state model.
     *
     * @param stateModel State model. Refer to state models.
     * @return The count of annotations which have specified state model.
     * @throws PDFException If the action fails, throw the exception.
     */
    public int countStateAnnots(int stateModel) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // Only state models 0 and 1 are accepted.
        if (stateModel < STATEMODEL_MARKED || stateModel > STATEMODEL_REVIEW)
            throw new PDFException(PDFException.ERRCODE_PARAM);

        Integer b = new Integer(0);
        int ret = Na_countStateAnnots(mAnnotHandle, stateModel, b);

        // -14 is not an error here, and the count then stays at its starting value 0 unless the
        // native call wrote to it.
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
            throw new PDFException(ret);

        return b.intValue();
    }


    /**
     * Check whether the state belongs to the state model.
     *
     * @param stateModel Valid values are:{@link #STATEMODEL_MARKED},{@link #STATEMODEL_REVIEW}
     * @param state      State to check. Refer to the define in {@linkplain #STATE_MARKED_MARKED marked states} and {@linkplain #STATE_REVIEW_NONE review states}.
     * @return true if stateModel and state matches.
     */
    protected boolean checkState(int stateModel, int state) {
        boolean bCheck = false;
        // The marked model allows only 0 and 1. Any state model other than marked or review falls
        // through and returns false.
        if (stateModel == STATEMODEL_MARKED) {
            if (state == STATE_MARKED_UNMARKED || state == STATE_MARKED_MARKED) {
                bCheck = true;
            }
        } else if (stateModel == STATEMODEL_REVIEW) {
            // This is an inclusive range from 0 to 4. For example, 4 (NONE) passes because 4 < 5,
            // while 5 and -1 fail.
            if (state > (STATE_REVIEW_ACCEPTED - 1) && state < (STATE_REVIEW_NONE + 1)) {
                bCheck = true;
            }
        }

        return bCheck;
    }


    /**
     * Add a new state model and specified state to markup annotation.
     *
     * @param stateModel Annotation state model.  Refer to state models.
     * @param state      Annotation state. Refer to the define in {@linkplain #STATE_MARKED_MARKED marked states} and {@linkplain #STATE_REVIEW_NONE review states}.
     * @return A markup to represent a new annotation that has the specified state, or null if none was created.
     * @throws PDFException If the action fails, throw the exception.
     */
    public Markup addState(int stateModel, int state) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // The model and state pair is validated here, so a mismatch fails with -9 before reaching
        // native code.
        if (!checkState(stateModel, state)) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        Long newAnnotHandle = new Long(0);
        int ret = Na_addState(mAnnotHandle, stateModel, state, newAnnotHandle);

        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
            throw new PDFException(ret);

        // The new state annotation is wrapped as a plain Markup, not as a subtype. A -14 status
        // yields null.
        return (ret == PDFException.ERRCODE_NOTFOUND) ? null : new Markup(newAnnotHandle);
    }


    /**
     * Get an annotation which has specified state model.
     *
     * @param stateModel Valid state models: {@link #STATEMODEL_MARKED}, {@link #STATEMODEL_REVIEW}
     * @param index      The index of state annotation to access.
     * @return The state annotation with specified state model and index, null if no this state annot.
     * @throws PDFException If the action fails, throw the exception.
     */
    public Markup getStateAnnot(int stateModel, int index) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        if (stateModel < STATEMODEL_MARKED || stateModel > STATEMODEL_REVIEW)
            throw new PDFException(PDFException.ERRCODE_PARAM);

        // A negative index returns null without a native call. The upper bound is not checked
        // here; a -14 status from the native call yields null.
        if (index < 0)
            return null;

        Long newAnnotHandle = new Long(0);
        int ret = Na_getStateAnnot(mAnnotHandle, stateModel, index, newAnnotHandle);

        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
            throw new PDFException(ret);

        return (ret == PDFException.ERRCODE_NOTFOUND) ? null : new Markup(newAnnotHandle);
    }


    /**
     * Set the state of markup annotation in the state model.
     *
     * @param stateModel Annotation state model.
     *                   Valid state models: {@link #STATEMODEL_MARKED}, {@link #STATEMODEL_REVIEW}.
     * @param state      Annotation state. Refer to the define in {@linkplain #STATE_MARKED_MARKED marked states} and {@linkplain #STATE_REVIEW_NONE review states}.
     * @throws PDFException If the action fails, throw the exception.
     */
    public void setState(int stateModel, int state) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        if (!checkState(stateModel, state)) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        int ret = Na_setState(mAnnotHandle, stateModel, state);
        if (ret != 0)
            throw new PDFException(ret);
    }


    /**
     * Get states of markup annotation.
     *
     * @return Array of the combination of state models and state.Refer to state models and state.
     * @throws PDFException If the action fails, throw the exception.
     */
    public int[] getState() throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Integer ret = new Integer(0);
        int[] states = Na_getState(mAnnotHandle, ret);
        // There is no -14 exception here; any nonzero status throws.
        if (ret != 0)
            throw new PDFException(ret);

        return states;
    }


    /**
     * Remove all state annotations of current annotation, not include current annotation.
     *
     * @throws PDFException If the action fails, throw the exception.
     */
    public void removeAllStates() throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        int ret = Na_removeAllStates(mAnnotHandle);
        if (ret != 0)
            throw new PDFException(ret);
    }


    /**
     * To check whether current annotation is a member of any group.
     *
     * @return true if this annotation is a member of a group, otherwise not.
     * @throws PDFException If the action fails, throw the exception.
     */
    public boolean isGrouped() throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Boolean bGroup = new Boolean(false);
        int ret = Na_isGrouped(mAnnotHandle, bGroup);
        if (ret != 0)
            throw new PDFException(ret);

        return bGroup;
    }


    /**
     * Set a group. A group must contain at least two markup annotations.
     *
     * @param annots The array of annotations to be grouped.
     * @param index  The index in the array of the group header.
     * @throws PDFException If the action fails, throw the exception.
     */
    public static void setGroup(Markup[] annots, int index) throws PDFException {
        // The length check comes before the loop, so the loop never touches a null array.
        if (annots == null || annots.length < 2)
            throw new PDFException(PDFException.ERRCODE_PARAM);

        // Every element must be non-null and hold a non-zero handle, so the native call never sees
        // an unusable entry.
        for (int i = 0; i < annots.length; ++i) {
            if (annots[i] == null || annots[i].getHandle() == 0)
                throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        if (index < 0 || index >= annots.length)
            throw new PDFException(PDFException.ERRCODE_PARAM);

        // The Markup objects themselves are passed, not their handles. index names the group
        // header.
        int ret = Na_setGroup(annots, index);
        if (ret != 0)
            throw new PDFException(ret);
    }


    /**
     * Ungroup current annotation.
     *
     * @throws PDFException If the action fails, throw the exception.
     */
    public void unGroup() throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        int ret = Na_unGroup(mAnnotHandle);
        if (ret != 0)
            throw new PDFException(ret);
    }


    /**
     * Get group header of current markup annotation.
     *
     * @return header of group, null if it does not exist.
     * @throws PDFException If the action fails, throw the exception.
     */
    public Markup getGroupHeader() throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Long groupHeader = new Long(0);
        int ret = Na_getGroupHeader(mAnnotHandle, groupHeader);
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
            throw new PDFException(ret);

        return (ret == PDFException.ERRCODE_NOTFOUND) ? null : new Markup(groupHeader);
    }


    /**
     * Get all group elements of current markup annotation.
     *
     * @return An array of element members of this group, include current annotation, null if none exist.
     * @throws PDFException If the action fails, throw the exception.
     */
    public Markup[] getGroupElements() throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Integer ret = new Integer(0);
        long[] annots = Na_getGroupElements(mAnnotHandle, ret);
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
            throw new PDFException(ret);

        // -14 means there is no group and yields null, not an empty array.
        if (ret == PDFException.ERRCODE_NOTFOUND)
            return null;

        // Each handle is wrapped in a new plain Markup. Per the method's contract, the result
        // includes this annotation.
        Markup[] arr = new Markup[annots.length];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = new Markup(annots[i]);
        }

        return arr;
    }


    /**
     * Count the number of reply annotations of current markup annotation.
     *
     * @return The count of reply annotations.
     * @throws PDFException If the action fails, throw the exception.
     */
    public int countReplies() throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Integer count = new Integer(0);
        int ret = Na_countReplies(mAnnotHandle, count);

        // Any nonzero status throws, including -14.
        if (ret != 0)
            throw new PDFException(ret);

        return count.intValue();
    }


    /**
     * Get a reply annotation of current markup annotation at the index.
     *
     * @param index Index to find the reply annotation, range: 0 to {@link #countReplies()} - 1.
     * @return The reply annotation, null if no the indexed reply annot.
     * @throws PDFException If the action fails, throw the exception.
     */
    public Markup getReply(int index) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // A negative index returns null without a native call; -14 from the native call also
        // yields null.
        if (index < 0)
            return null;

        Long replyAnnot = new Long(0);
        int ret = Na_getReply(mAnnotHandle, index, replyAnnot);

        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
            throw new PDFException(ret);

        return (ret == PDFException.ERRCODE_NOTFOUND) ? null : new Markup(replyAnnot);
    }


    /**
     * Insert a new reply annotation of current markup annotation.
     *
     * @param index Index to insert the new reply.
     * @return The reply annotation, null if it could not be inserted.
     * @throws PDFException If the action fails, throw the exception.
     */
    public Markup insertReply(int index) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Long replyHandle = new Long(0);
        // The index is not range-checked here, so bounds are left to the native call. A -14 status
        // yields null.
        int ret = Na_insertReply(mAnnotHandle, index, replyHandle);

        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
            throw new PDFException(ret);

        return (ret == PDFException.ERRCODE_NOTFOUND) ? null : new Markup(replyHandle);
    }


    /**
     * Remove a reply from current markup annotation.
     *
     * @param index Index to remove the reply annotation, range: 0 to {@link #countReplies()} - 1.
     * @return true if there is the same reply annotation to remove.
     * @throws PDFException If the action fails, throw the exception.
     */
    public boolean removeReply(int index) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // A negative index returns false without a native call.
        if (index < 0)
            return false;

        int ret = Na_removeReply(mAnnotHandle, index);

        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
            throw new PDFException(ret);

        // -14 also gives false, so false covers both cases where nothing was removed.
        return ret == PDFException.ERRCODE_NOTFOUND ? false : true;
    }


    /**
     * Remove all reply annotations of current markup annotation.
     *
     * @throws PDFException If the action fails, throw the exception.
     */
    public void removeAllReplies() throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        int ret = Na_removeAllReplies(mAnnotHandle);

        if (ret != 0)
            throw new PDFException(ret);
    }


    /**
     * Natives that return data take a boxed Integer that receives the status. The others return
     * the status and write their results into the boxed or array argument they are given. Callers
     * treat 0 as success and, only where checked, -14 as absent.
     */
    protected native String Na_getSubject(long annotHandle, Integer retValue);

    protected native int Na_setSubject(long annotHandle, String subject);

    protected native String Na_getTitle(long annotHandle, Integer retValue);

    protected native int Na_setTitle(long annotHandle, String title);

    protected native int Na_getOpacity(long annotHandle, Float retValue);

    protected native int Na_setOpacity(long annotHandle, float opacity);

    protected native int Na_getCreationDateTime(long annotHandle, DateTime result);

    protected native int Na_setCreationDateTime(long annotHandle, DateTime dateTime);

    protected native String Na_getIntent(long annotHandle, Integer retValue);

    protected native int Na_setIntent(long annotHandle, String intent);

    protected native int Na_countStateAnnots(long annotHandle, int stateModel, Integer retValue);

    protected native int Na_addState(long annotHandle, int stateModel, int state, Long outAnnot);

    protected native int Na_getStateAnnot(long annotHandle, int stateModel, int index, Long outAnnot);

    protected native int Na_setState(long annotHandle, int stateModel, int state);

    protected native int[] Na_getState(long annotHandle, Integer retValue);

    protected native int Na_removeAllStates(long annotHandle);

    protected native int Na_isGrouped(long annotHandle, Boolean retValue);

    protected native static int Na_setGroup(Markup[] annots, int index);

    protected native int Na_unGroup(long annotHandle);

    protected native int Na_getGroupHeader(long annotHandle, Long outAnnot);

    protected native long[] Na_getGroupElements(long annotHandle, Integer retValue);

    protected native int Na_countReplies(long annotHandle, Integer count);

    protected native int Na_getReply(long annotHandle, int index, Long outAnnot);

    protected native int Na_insertReply(long annotHandle, int index, Long outAnnot);

    protected native int Na_removeReply(long annotHandle, int index);

    protected native int Na_removeAllReplies(long annotHandle);


    /**
     * These are used by subclasses: Polygon and Polyline call the vertex natives, and Polyline
     * calls the line ending ones.
     */
    protected native String Na_GetIconName(long annotHandle, Integer retValue);

    protected native int Na_setIconName(long annotHandle, String iconName);

    protected native String[] Na_getLineEndingStyles(long annotHandle, Integer retValue);

    protected native int Na_setLineEndingStyles(long annotHandle, String startingStyle, String endingStyle);


    protected native float[] Na_getVertices(long annotHandle, Integer retValue);

    protected native int Na_setVertices(long annotHandle, float[] verticesArray);

    protected native int Na_setInnerRectMargin(long annotHandle, float[] insets);

    protected native int Na_getInnerRectMargin(long annotHandle, float[] rectF);
}
