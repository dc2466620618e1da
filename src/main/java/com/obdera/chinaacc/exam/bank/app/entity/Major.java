package com.obdera.chinaacc.exam.bank.app.entity;

import java.io.Serializable;

/**
 * A major (辅导) from getMajorAndSubject; passed as the intent extra "majorEntity".
 */
public class Major implements Serializable {

	/**
	 * Fixed, so a serialized Major still reads back after a rebuild as long as its fields are
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
