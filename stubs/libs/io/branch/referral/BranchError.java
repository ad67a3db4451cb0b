package io.branch.referral;

/**
 * Stand-in for the Branch SDK's BranchError: a message. The stand-in Branch never reports one.
 */
public class BranchError {

    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
