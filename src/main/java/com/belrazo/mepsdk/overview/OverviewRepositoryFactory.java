/*
 * Builds OverviewRepository instances over aggregated search criteria and holds three static
 * shared ones, for files, pending actions and completed actions, which the overview presenter
 * uses. Each factory method pairs a new GlobalSearchInteractorImpl with a criteria provider that
 * runs the decorator on freshly built base criteria every time a refresh asks for criteria, plus
 * an optional recorder. The shared instances are created at class load with identity decorators,
 * and cleanupRepositories resets all three.
 */
package com.belrazo.mepsdk.overview;

import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.GlobalSearchInteractorImpl;

/**
 * Factory for creating OverviewRepository instances.
 * <p>
 * - Provides convenience factory methods for file and action repositories
 * - Each created repository is bound to its criteria and optionally to its own IActionRecorder instance
 */
public final class OverviewRepositoryFactory {
    /**
     * Lets callers adjust the base criteria. It runs on every createCriteria call, so it must
     * return criteria each time, not only the first.
     */
    public interface CriteriaDecorator {
        GlobalSearchInteractor.AggregatedCriteria decorate(GlobalSearchInteractor.AggregatedCriteria original);
    }

    /**
     * Static and shared by every presenter, so a cleanup from one presenter empties the cache for
     * all of them.
     */
    private static final OverviewRepository fileRepository = createFileRepository(criteria -> criteria, "FileRepo");
    private static final OverviewRepository pendingActionsRepo = createPendingRepository(criteria -> criteria, "PendingActionsRepo");
    private static final OverviewRepository completedActionsRepo = createCompletedActionsRepo(criteria -> criteria, "CompletedESignRepo");

    /**
     * Creates a repository over file criteria with its own FileActionRecorder.
     */
    static OverviewRepository createFileRepository(CriteriaDecorator criteriaDecorator, String tag) {
        // The file repository's FileActionRecorder filters each retrieve snapshot and is started
        // after each refresh.
        return new OverviewRepository(
                new GlobalSearchInteractorImpl(),
                () -> criteriaDecorator.decorate(GlobalSearchInteractor.AggregatedCriteria.fileCriteria()),
                new FileActionRecorder(),
                tag);
    }

    static OverviewRepository getFileRepository() {
        return fileRepository;
    }

    public static OverviewRepository completedActionsRepository() {
        return completedActionsRepo;
    }

    public static OverviewRepository createCompletedActionsRepo(CriteriaDecorator criteriaDecorator, String tag) {
        // Eight completed-action categories joined by commas into the tag string passed to
        // completedActionsCriteria. No recorder is attached, so snapshots are returned unfiltered.
        StringBuffer tags = new StringBuffer();
        tags.append("transaction_completed").append(",")
                .append("approval_completed").append(",")
                .append("acknowledge_completed").append(",")
                .append("file_request_completed").append(",")
                .append("meet_request_completed").append(",")
                .append("form_request_completed").append(",")
                .append("esign_completed").append(",")
                .append("todo_completed").append(",");

        return new OverviewRepository(
                new GlobalSearchInteractorImpl(),
                () -> criteriaDecorator.decorate(GlobalSearchInteractor.AggregatedCriteria
                        .completedActionsCriteria(tags.toString())),
                null,
                tag);
    }

    /**
     * Same as the completed repository, but with the tag string supplied by the caller.
     */
    public static OverviewRepository createCompletedFilterActionsRepo(String tags,CriteriaDecorator criteriaDecorator, String tag) {
        return new OverviewRepository(
                new GlobalSearchInteractorImpl(),
                () -> criteriaDecorator.decorate(GlobalSearchInteractor.AggregatedCriteria
                        .completedActionsCriteria(tags)),
                null,
                tag);
    }

    /**
     * Pending criteria with caller-supplied tags, filtered by its own PendingESignActionRecorder.
     */
    public static OverviewRepository createPendingFilterActionsRepo(String tags,CriteriaDecorator criteriaDecorator, String tag) {
        return new OverviewRepository(
                new GlobalSearchInteractorImpl(),
                () -> criteriaDecorator.decorate(GlobalSearchInteractor.AggregatedCriteria
                        .pendingActionsCriteria(tags)),
                new PendingESignActionRecorder(),
                tag);
    }

    public static OverviewRepository pendingActionsRepository() {
        return pendingActionsRepo;
    }

    /**
     * Creates a repository over pending-actions categories.
     */
    static OverviewRepository createPendingRepository(CriteriaDecorator criteriaDecorator, String tag) {
        // Eight pending categories joined by commas, with no separator after the last one.
        StringBuffer tags = new StringBuffer();
        tags.append("transaction_pending").append(",")
                .append("approval_pending").append(",")
                .append("acknowledge_pending").append(",")
                .append("file_request_pending").append(",")
                .append("meet_request_pending").append(",")
                .append("form_request_pending").append(",")
                .append("esign_pending").append(",")
                .append("todo_pending");

        return new OverviewRepository(
                new GlobalSearchInteractorImpl(),
                () -> criteriaDecorator.decorate(GlobalSearchInteractor.AggregatedCriteria
                        .pendingActionsCriteria(tags.toString())),
                new PendingESignActionRecorder(),
                tag);
    }

    /**
     * Resets each of the three shared repositories; the presenter calls this from cleanup.
     */
    static void cleanupRepositories() {
        fileRepository.cleanup();
        pendingActionsRepo.cleanup();
        completedActionsRepo.cleanup();
    }
}
