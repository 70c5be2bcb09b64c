/*
 * A checked IOException subtype with no message, so callers can catch this case apart from other
 * I/O failures.
 */
package com.bridevex.framework.rt;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
}
