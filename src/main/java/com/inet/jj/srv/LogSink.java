package com.inet.jj.srv;

import java.util.Map;

/**
 * All hooks are no-ops. getContext gives null, and describe turns null into "null".
 */
class LogSink {
  void logCode(Object code, int nRows) {}
  void logValue(Object object, Object o) {}
  String describe(Object res) {
    return String.valueOf(res);
  }
  Map getContext() {
    return null;
  }
}
