package com.zalrotra.radio.programacao;

/**
 * One programme of the "daySchedule" JSON array.
 */
public class DALProgramacao {
	private int id;
	private String program;
	private String time;

	public void setId(int id) {
		this.id = id;
	}
	public String getProgram() {
		return program;
	}
	public void setProgram(String program) {
		this.program = program;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
