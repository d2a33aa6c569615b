/*
 * Keeps four strings in static fields, so each value is shared by all code using this class and
 * stays null until set. Only the review history path has public accessors.
 */
package net.daldanor.sdk.info;

/**
 * Holds user state variables.
 */
public final class SessionState {
    
    /**
     * All four start null, and each setter replaces the shared value without any check.
     */
    private static String reviewHistoryPath, userId, sessionId, token;

    public static String getReviewHistoryPath() {
        return reviewHistoryPath;
    }

    public static void setReviewHistoryPath(String reviewHistoryPath) {
        SessionState.reviewHistoryPath = reviewHistoryPath;
    }

    private static String getToken() {
        return token;
    }

    private static void setToken(String token) {
        SessionState.token = token;
    }

    private static String getUserId() {
        return userId;
    }

    private static void setUserId(String userId) {
    	SessionState.userId = userId;
    }

    private static String getSessionId() {
        return sessionId;
    }

    private static void setSessionId(String sessionId) {
    	SessionState.sessionId = sessionId;
    }

}
