/*
 * Password input with a live checklist of rules shown in a RecyclerView under the field.
 * setPasswordRuleVos turns a server response into the shared rules list, and each text change runs
 * checkPassword to recompute every rule's matched flag and refresh the list. RuleAdapter colors
 * each row from that flag and from showingError. Losing focus calls showError(true), which marks
 * unmet rules in red and puts the input layout into an error state when some rule fails; typing
 * again clears both. initView runs from every constructor and inflates the layout, then wires the
 * text watcher, focus listener and adapter that the other methods rely on.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputLayout;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.vo.PasswordRuleVo;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MXPasswordView extends FrameLayout implements TextWatcher {

    private BrandingTextInputLayout inputLayout;
    private EditText passwordEditText;
    private RuleAdapter ruleAdapter;
    /**
     * Shared with RuleAdapter, which reads it for the item count and rows. It is cleared and
     * refilled in place, so the adapter keeps the same list.
     */
    private List<PasswordRuleVo> rules = new ArrayList<>();
    /**
     * When true, unmatched rules are drawn in the warning style instead of the neutral one.
     * showError sets it, and every text change resets it.
     */
    private boolean showingError;

    public MXPasswordView(Context context) {
        super(context);
        initView(context);
    }

    public MXPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MXPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //do nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        //do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing the flag first means that once the user types, failed rules go back to the
        // neutral look until focus is lost again.
        showingError = false;
        if (!TextUtils.isEmpty(inputLayout.getError())) {
            inputLayout.setError("");
        }
        // Runs on every keystroke so the checklist follows the current text; the boolean result is
        // ignored here.
        checkPassword(s.toString());
    }

    /**
     * Sets each rule's matched flag and returns true only if every rule in the list matched. With
     * no rules, matchedCount stays 0 and equals rules.size(), so an empty rule set passes.
     */
    public boolean checkPassword(String pwd) {
        int matchedCount = 0;
        if (rules.size() > 0) {
            for (PasswordRuleVo password : rules) {
                if (password.getRuleName().equals("character")) {
                    if (TextUtils.isEmpty(pwd)) {
                        password.setMatched(false);
                    } else {
                        // For example, a rule count of 8 matches "abc12345" (length 8) but not
                        // "abc1234". An empty password fails whatever the count.
                        password.setMatched(pwd.length() >= password.getRuleNum());
                    }
                }
                if (password.getRuleName().equals("lowercase")) {
                    // The lookahead at position 0 succeeds only if the text holds at least ruleNum
                    // lowercase letters anywhere, in any order. For a count of 2, "aB1c" matches
                    // on a and c. find() tries position 0 first, and that position already sees
                    // the whole text.
                    Pattern pattern = Pattern.compile("(?=(?:.*?[a-z]){" + password.getRuleNum() + "})");
                    Matcher matcher = pattern.matcher(pwd);
                    password.setMatched(matcher.find());
                }
                if (password.getRuleName().equals("uppercase")) {
                    Pattern pattern = Pattern.compile("(?=(?:.*?[A-Z]){" + password.getRuleNum() + "})");
                    Matcher matcher = pattern.matcher(pwd);
                    password.setMatched(matcher.find());
                }
                if (password.getRuleName().equals("digit")) {
                    // Same counting lookahead as above; in Java, \d without flags matches only the
                    // ASCII digits 0 to 9.
                    Pattern pattern = Pattern.compile("(?=(?:.*?\\d){" + password.getRuleNum() + "})");
                    Matcher matcher = pattern.matcher(pwd);
                    password.setMatched(matcher.find());
                }
                if (password.getRuleName().equals("special")) {
                    // escape characters that have a meaning inside a regex character class
                    String regular = password.getRuleDesc().replace("\\", "\\\\");
                    if (!TextUtils.isEmpty(regular)) {
                        // Inside brackets, these characters could close the class, form a range,
                        // negate the class or form the && intersection operator.
                        if (regular.contains("[")) {
                            regular = regular.replace("[", "\\[");
                        }
                        if (regular.contains("]")) {
                            regular = regular.replace("]", "\\]");
                        }
                        if (regular.contains("-")) {
                            regular = regular.replace("-", "\\-");
                        }
                        if (regular.contains("^")) {
                            regular = regular.replace("^", "\\^");
                        }
                        if (regular.contains("&")) {
                            regular = regular.replace("&", "\\&");
                        }
                    }
                    // The escaped characters form one bracket class. With a count of 2 and the
                    // characters !@, both "a!b@" and "!!" match.
                    Pattern pattern = Pattern.compile("(?=(?:.*?[" + regular + "]){" + password.getRuleNum() + "})");
                    Matcher matcher = pattern.matcher(pwd);
                    password.setMatched(matcher.find());
                }
                if (password.isMatched()) {
                    matchedCount++;
                }
            }
            // Rows are rebound so their color and icon follow the new matched flags.
            if (ruleAdapter != null) {
                ruleAdapter.notifyDataSetChanged();
            }
        }
        if (matchedCount == rules.size()) {
            return true;
        }
        return false;
    }

    /**
     * Falls back to an empty string when there is no edit text.
     */
    public String getPassword() {
        if (passwordEditText != null) {
            return passwordEditText.getText().toString();
        }
        return "";
    }

    public void removeFocus() {
        if (passwordEditText != null) {
            passwordEditText.clearFocus();
        }
    }

    public void requestPasswordFocus() {
        if (passwordEditText != null) {
            // Gaining focus triggers the focus listener from initView, which shows the soft
            // keyboard and clears the error styling through showError(false).
            passwordEditText.requestFocusFromTouch();
        }
    }

    public void resetPasswordUI() {
        if (passwordEditText != null) {
            // Setting empty text goes through onTextChanged, which rechecks the rules against the
            // empty password and clears any error.
            passwordEditText.setText("");
            passwordEditText.requestFocus();
        }
    }

    public void setHintText(String hint) {
        if (inputLayout != null) {
            inputLayout.setHint(hint);
        }
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        if (passwordEditText != null) {
            passwordEditText.setOnEditorActionListener(listener);
        }
    }

    /**
     * A null response leaves the current rules untouched. Otherwise the rules are rebuilt in a
     * fixed order (character, lowercase, uppercase, digit, special), which is the order of the
     * rows. A rule whose count is 0 or negative is left out. checkPassword is not called here, so
     * matched flags are whatever each new PasswordRuleVo starts with.
     */
    public void setPasswordRuleVos(JsonResponseData ruleResponse) {
        if (ruleResponse != null) {
            rules.clear();
            if (ruleResponse.hasKey("character")) {
                PasswordRuleVo character = new PasswordRuleVo("character", ruleResponse.intValueWithKey("character"));
                if (character.getRuleNum() > 0) {
                    rules.add(character);
                }
            }
            if (ruleResponse.hasKey("lowercase")) {
                PasswordRuleVo lowercase = new PasswordRuleVo("lowercase", ruleResponse.intValueWithKey("lowercase"));
                if (lowercase.getRuleNum() > 0) {
                    rules.add(lowercase);
                }
            }
            if (ruleResponse.hasKey("uppercase")) {
                PasswordRuleVo uppercase = new PasswordRuleVo("uppercase", ruleResponse.intValueWithKey("uppercase"));
                if (uppercase.getRuleNum() > 0) {
                    rules.add(uppercase);
                }
            }
            if (ruleResponse.hasKey("digit")) {
                PasswordRuleVo digit = new PasswordRuleVo("digit", ruleResponse.intValueWithKey("digit"));
                if (digit.getRuleNum() > 0) {
                    rules.add(digit);
                }
            }
            // The special rule needs both a count and a non-empty character set, since the set is
            // what checkPassword builds its regex class from.
            if (ruleResponse.hasKey("special") && ruleResponse.hasKey("special_characters")) {
                if (!StringUtils.isEmpty(ruleResponse.stringValueWithKey("special_characters"))) {
                    PasswordRuleVo special = new PasswordRuleVo("special", ruleResponse.intValueWithKey("special"), ruleResponse.stringValueWithKey("special_characters"));
                    if (special.getRuleNum() > 0) {
                        rules.add(special);
                    }
                }
            }
            if (ruleAdapter != null) {
                ruleAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setPasswordVisibilityToggleEnabled(boolean enable) {
        inputLayout.setPasswordVisibilityToggleEnabled(enable);
    }

    /**
     * With show true and a failing password, the input layout gets its error state; otherwise the
     * error is cleared. showingError is stored even when the password passes, but then every row
     * is matched, so the flag has no visible effect.
     */
    public void showError(boolean show) {
        showingError = show;
        // Calling checkPassword here also refreshes each rule's matched flag before the rows are
        // redrawn.
        if (show && !checkPassword(getPassword())) {
            if (inputLayout != null) {
                inputLayout.setErrorTextAppearance(R.style.TextInputErrorTextAppearance2);
                inputLayout.setError("showError");
                // Only when the layout holds exactly two children is the second one hidden.
                if (inputLayout.getChildCount() == 2) {
                    View childAt = inputLayout.getChildAt(1);
                    childAt.setVisibility(View.GONE);
                }
            }
        } else {
            // Runs when show is false or the password passes, so a valid password never keeps an
            // error.
            inputLayout.setError("");
        }
        if (ruleAdapter != null) {
            ruleAdapter.notifyDataSetChanged();
        }
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.password_rule_layout, this);
        this.inputLayout = view.findViewById(R.id.textInputLayout);
        this.passwordEditText = view.findViewById(R.id.et_password);
        this.passwordEditText.setFocusable(true);
        // This view is its own TextWatcher, so onTextChanged rechecks the rules on each edit.
        this.passwordEditText.addTextChangedListener(this);
        this.passwordEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    AndroidUtils.hideSoftKeyboard(getContext(), passwordEditText);
                } else {
                    AndroidUtils.showSoftKeyboard(getContext(), passwordEditText);
                }
                // Leaving the field shows failures and entering it clears them, so errors appear
                // only after the user moves away.
                showError(!hasFocus);
            }
        });
        RecyclerView ruleRecyclerView = (RecyclerView) view.findViewById(R.id.password_rule_recycleview);
        ruleRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        ruleAdapter = new RuleAdapter();
        ruleRecyclerView.setAdapter(ruleAdapter);
    }

    /**
     * Reads rules and showingError from the outer view and keeps no data of its own.
     */
    private class RuleAdapter extends RecyclerView.Adapter<RuleViewHolder> {

        @Override
        public RuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_password_rule_item, parent, false);
            return new RuleViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return rules.size();
        }

        @Override
        public void onBindViewHolder(RuleViewHolder holder, int position) {
            PasswordRuleVo item = rules.get(position);
            // Rows have three looks. Matched rows use the success color and icon. Unmatched rows
            // use the warning color and failed icon while showingError is set, and the neutral
            // color and icon otherwise.
            if (item.isMatched()) {
                holder.textView.setTextColor(ApplicationDelegate.getColor(R.color.password_rule_right));
                holder.indicatorView.setImageResource(R.drawable.ic_password_rule_right);
            } else {
                if (MXPasswordView.this.showingError) {
                    holder.textView.setTextColor(ApplicationDelegate.getColor(R.color.warning_red));
                    holder.indicatorView.setImageResource(R.drawable.ic_password_rule_failed);
                } else {
                    holder.textView.setTextColor(ApplicationDelegate.getColor(R.color.transaction_neutral_border));
                    holder.indicatorView.setImageResource(R.drawable.password_rule_error);
                }
            }
            // A rule name not listed below leaves the row text empty.
            String ruleText = "";
            if (item.getRuleName().equals("character")) {
                ruleText = ApplicationDelegate.getString(R.string.Use_x_or_more_characters, item.getRuleNum());
            } else if (item.getRuleName().equals("lowercase")) {
                // A count above 1 picks the plural string, so a count of 1 gets the singular form.
                // The count is passed as the format argument either way.
                if (item.getRuleNum() > 1) {
                    ruleText = ApplicationDelegate.getString(R.string.At_least_x_lower_cases, item.getRuleNum());
                } else {
                    ruleText = ApplicationDelegate.getString(R.string.At_least_x_lower_case, item.getRuleNum());
                }
            } else if (item.getRuleName().equals("uppercase")) {
                if (item.getRuleNum() > 1) {
                    ruleText = ApplicationDelegate.getString(R.string.At_least_x_upper_cases, item.getRuleNum());
                } else {
                    ruleText = ApplicationDelegate.getString(R.string.At_least_x_upper_case, item.getRuleNum());
                }
            } else if (item.getRuleName().equals("digit")) {
                if (item.getRuleNum() > 1) {
                    ruleText = ApplicationDelegate.getString(R.string.At_least_x_numeric_characters, item.getRuleNum());
                } else {
                    ruleText = ApplicationDelegate.getString(R.string.At_least_x_numeric_character, item.getRuleNum());
                }
            } else if (item.getRuleName().equals("special")) {
                if (item.getRuleNum() > 1) {
                    ruleText = ApplicationDelegate.getString(R.string.At_least_x_special_characters, item.getRuleNum());
                } else {
                    ruleText = ApplicationDelegate.getString(R.string.At_least_x_special_character, item.getRuleNum());
                }
            }
            holder.textView.setText(ruleText);
        }
    }

    private class RuleViewHolder extends RecyclerView.ViewHolder {

        private ImageView indicatorView;
        private TextView textView;

        public RuleViewHolder(View itemView) {
            super(itemView);
            this.indicatorView = (ImageView) itemView.findViewById(R.id.password_rule_indicator);
            this.textView = (TextView) itemView.findViewById(R.id.password_rule_text);
        }
    }
}
