/*
 * Hooks for a job batch: start, run with a completion handle, then the outcome.
 */
package br.com.lordavan.commons.task;

public interface TaskDoneListener {

    void onBeforeExecute();

    void onExecute(TaskDoneTrigger.TaskResponse taskRunner);

    void onSuccess();

    void onError(Exception... exceptions);
}
