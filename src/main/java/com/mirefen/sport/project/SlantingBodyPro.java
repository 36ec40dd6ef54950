/*
 * Runs this test with the push-up logic and changes only the start command.
 */
package com.mirefen.sport.project;

import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;

/**
 * 斜身引体向上
 */

public class SlantingBodyPro extends PushUpPro {

	@Override
	public void startTestStudent(Student student, int targetId, int testStudentMaxIndex) {
		super.startTestStudent(student, targetId, testStudentMaxIndex);
		//准备测试并且设置触发量
		byte[] bytes = intToBytes(240);
		// Built after the super call, so it replaces startCommand; the payload is 0x01 followed by
		// the two bytes of intToBytes(240).
		startCommand = Command.creatOrder(CMD.Cmd_Measure_State, CMD.DEFAULT_SOURCE_ID, (byte) -5, new byte[]{0x01, bytes[0], bytes[1]});
	}
}
