/*
 * Declares an empty public class with no fields or methods.
 */
package kd.qmc.pqt.eightd.report.formplugin;

public class SseClientDemo {}
