package com.inet.jj.srv;

import java.util.Map;

/**
 * All hooks are no-ops. getStatistics gives null, and describe turns null into "null".
 */
class LogSink {
  void recordExecution(Object context, int time) {}
  void setName(Object context, Object name) {}
  String describe(Object context) {
    return String.valueOf(context);
  }
  Map getStatistics() {
    return null;
  }
}
