package com.am.svg;

/**
 * For initials in e-sign
 */
public class SvgSignInitialsElement extends SvgSignSignatureElement {
    /**
     * Type 70 separates initials from signatures (60); everything else is inherited.
     */
    @Override
    public int getElementType() {
        return 70;
    }
}
