package com.inet.jj.srv;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * <p>
 * Diese Klasse erfasst statistische Daten über die Ausführung von Kommandos im
 * {@link JJServer}.
 * <p>
 * Die Ausführungszeiten werden in Millisekunden gemessen.
 * 
 * 
 */
public class QueryStatistic {

	/**
	 * die Anzahl wie oft das Kommando ausgeführt wurde
	 */
	private final AtomicInteger invocationCount = new AtomicInteger();

	/**
	 * die Gesamtzeit die zur Ausführung benötigt wurde.
	 */
	private AtomicLong totalTime = new AtomicLong();

	/**
	 * die maximale Zeit die zur Ausführung benötigt wurde.
	 */
	private final AtomicInteger maxTime = new AtomicInteger();

	/**
	 * Erfasse eine Ausführung
	 * 
	 * @param time
	 *            Dauer in Millisekunden
	 */
	void recordExecution(int time) {
		// The three counters are updated separately, so a reader may see a count whose time is not
		// added yet.
		invocationCount.incrementAndGet();
		totalTime.addAndGet(time);
		// Compare-and-set loop: retries until maxTime is at least time despite concurrent callers;
		// e.g. stored 120 and time 80 leaves 120.
		while (true) {
			int i = maxTime.get();
			int j = Math.max(i, time);
			if (maxTime.compareAndSet(i, j))
				break;
		}
	}

	/**
	 * Anzahl, wie oft das Kommando ausgeführt wurde.
	 */
	public int getInvocations() {
		return invocationCount.get();
	}

	/**
	 * Gibt die Gesamtzeit zurück, die zur Ausführung benötigt wurde.
	 */
	public long getTotalTime() {
		return totalTime.get();
	}

	/**
	 * Gibt die maximale Zeit zurück, die zur Ausführung benötigt wurde.
	 */
	public int getMaxTime() {
		return maxTime.get();
	}
}
