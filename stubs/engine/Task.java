/*
 * Part of the stand-in for the absent native engine (see README): the record behind a Progress
 * handle. The work runs when the job starts; the progress then reports it finished at 100 percent.
 */
package engine;

public class Task {
    public interface Work {
        /** Does the job and returns its status. */
        int run() throws Exception;
    }

    /** Runs work; on success puts a finished task's handle into progress and returns 0. */
    public static int start(Object progress, Work work) {
        int ret;
        try {
            ret = work.run();
        } catch (Exception e) {
            ret = Status.of(e);
        }
        if (ret == 0) {
            Out.set(progress, Handles.put(new Task()));
        }
        return ret;
    }
}
