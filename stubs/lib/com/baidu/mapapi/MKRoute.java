/* Stand-in for the Baidu Map SDK's MKRoute: a walking or driving route of steps. */
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKRoute {
	final List<MKStep> steps = new ArrayList<MKStep>();
	int distance;

	public int getNumSteps() {
		return steps.size();
	}

	public MKStep getStep(int index) {
		return steps.get(index);
	}

	public int getDistance() {
		return distance;
	}
}
