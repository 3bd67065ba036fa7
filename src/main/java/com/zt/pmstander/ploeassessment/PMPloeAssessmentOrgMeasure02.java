package com.zt.pmstander.ploeassessment;

/**
 * The self-evaluation and group-evaluation screen of a benchmark project of ZTJS02, which
 * PMPloeAssessment opens for that company: the tree holds no items of its own for it (only
 * ZTJS05 has a screen of its own), so it is the general screen.
 */
public class PMPloeAssessmentOrgMeasure02 extends PMPloeAssessmentOrgMeasure {
}
