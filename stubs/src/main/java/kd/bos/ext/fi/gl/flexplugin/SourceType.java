/* Stand-in for the platform's kinds of callers that ask for an assist-dimension value filter: a bill. */
package kd.bos.ext.fi.gl.flexplugin;

public enum SourceType {
    bill
}
