/*
 * Holds one password policy rule for display. The name, required count and optional description
 * are fixed at construction. The matched flag is the only mutable state: it starts false until a
 * caller updates it as the typed password changes.
 */
package com.belrazo.binder.ui.vo;

/**
 * One rule of the org's password policy: its name ("character", "lowercase", "uppercase",
 * "digit", "special"), the required count, for "special" the allowed characters, and whether
 * the password typed so far meets it.
 */
public class PasswordRuleVo {
    private final String ruleName;
    private final int ruleNum;
    private final String ruleDesc;
    private boolean matched;

    public PasswordRuleVo(String ruleName, int ruleNum) {
        // A rule without a character list gets a null description.
        this(ruleName, ruleNum, null);
    }

    public PasswordRuleVo(String ruleName, int ruleNum, String ruleDesc) {
        this.ruleName = ruleName;
        this.ruleNum = ruleNum;
        this.ruleDesc = ruleDesc;
    }

    public String getRuleName() {
        return ruleName;
    }

    public int getRuleNum() {
        return ruleNum;
    }

    public String getRuleDesc() {
        return ruleDesc;
    }

    public boolean isMatched() {
        return matched;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }
}
