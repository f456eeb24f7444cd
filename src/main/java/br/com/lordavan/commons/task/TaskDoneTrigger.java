package br.com.lordavan.commons.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilizado para disparar funcoes apos a execucao de uma serie de tarefas
 */
public class TaskDoneTrigger {

    private TaskDoneListener taskDoneListener;
    private TaskResponse taskRunner;
    private int jobsCount;
    private List<Boolean> jobsArray;
    private List<Exception> exceptionsArray;


    public TaskDoneTrigger() {

    }

    /**
     * Must be called before execute, which relies on the listener and runner set here.
     */
    public void config(int jobsCount, TaskDoneListener taskDoneListener) {
        this.jobsCount = jobsCount;
        this.taskDoneListener = taskDoneListener;
        this.taskRunner = new TaskResponse();
        // Capacity is only a hint; both lists start empty.
        this.jobsArray = new ArrayList<>(this.jobsCount);
        this.exceptionsArray = new ArrayList<>(this.jobsCount);
    }

    public void execute() {
        this.taskDoneListener.onBeforeExecute();
        this.taskDoneListener.onExecute(this.taskRunner);
    }

    /**
     * Metodo que checa se todos os Jobs (tarefas) terminaram.
     */
    private synchronized void checkJobs() {
        // Fires only on the report that brings the count to jobsCount; with jobsCount 3, the third
        // report fires.
        if (this.jobsArray.size() == this.jobsCount) {
            boolean allSuccess = true;
            for (Boolean booleanItem : this.jobsArray) {
                // A single failure turns the outcome into onError.
                if (!booleanItem) {
                    allSuccess = false;
                    break;
                }
            }
            if (allSuccess) {
                this.taskDoneListener.onSuccess();
            } else {
                // Only exceptions from failed jobs are passed, in report order; e.g. done, fail,
                // done gives one exception.
                this.taskDoneListener.onError(this.exceptionsArray.toArray(new Exception[]{}));
            }
        }
    }

    /**
     * Inner class, so every report goes into the same trigger's lists; each job should report
     * exactly once.
     */
    public class TaskResponse {

        /**
         * Metodo a ser executado ao termino da tarefa com sucesso.
         */
        public synchronized void done() {
            jobsArray.add(true);
            checkJobs();
        }

        /**
         * Metodo a ser executado ao termino da tarefa sem sucesso.
         * @param e a excecao envolvida
         */
        public synchronized void fail(Exception e) {
            jobsArray.add(false);
            exceptionsArray.add(e);
            checkJobs();
        }
    }
}
