/*
 * Reuses SingleTestFragment unchanged under its own fragment type.
 */
package com.mirefen.sport.frgment;

public class EyesTestFragment extends SingleTestFragment {
}
