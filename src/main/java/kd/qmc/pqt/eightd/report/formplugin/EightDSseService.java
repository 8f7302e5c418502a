/*
 * Empty deprecated class with no members or behaviour.
 */
package kd.qmc.pqt.eightd.report.formplugin;

@Deprecated
public class EightDSseService {
}
