/*
 * Holds a left and right text pair; leftText is fixed at construction, rightText can change.
 */
package com.belvelor.secret.UI.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Setter;

@AllArgsConstructor
@Data
public class SettingsModel {
    @Setter(AccessLevel.NONE) private String leftText;
    @Setter private String rightText;
}
