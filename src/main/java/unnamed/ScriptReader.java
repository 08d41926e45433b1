package unnamed;

/**
 * 读取一行文本脚本，
 * 
 * get a command
 * 
 * 
 * 
 */
public final class ScriptReader {

	private FilmRunner host; // 调用 执行动作 人物动画 脚本
	private String currentLabel; // 当前行的头
	private String[] args; // 参数
	private String[] lines;
	private int lineIndex = 0;
	private boolean running = false;

	/**
	 * Index 2, the while pair, is also the block type that runIf reads and skips.
	 */
	private static final String[][] blockTags = { { "init", "endInit" }, { "syn", "endSyn" }, { "while", "endWhile" } };
	private static String[] operators = { "=", ">", "<", ">=", "<=", "!=" };

	public boolean hasNext() {
		ScriptReader self;
		if ((self = this).lineIndex <= lines.length - 1) {
			return true;
		}
		return false;
	}

	public String getCommand() {
		return currentLabel;
	}

	public String[] getArgs() {
		return args;
	}

	public void stepBack(int num) {
		// Always steps back one line; num is ignored.
		lineIndex--;
	}

	/**
	 * 单步 用于初始化
	 * 
	 * @return false 全部过完
	 */
	public boolean step() {
		ScriptReader self;
		if ((self = this).lineIndex <= lines.length - 1) {
			self.parseLine(lines[lineIndex]);
			lineIndex++;
			return true;
		}
		return false;
	}

	/**
	 * 检验算式的内容
	 * 
	 * @param srcFomula
	 * @return
	 */
	private static int findOperator(String srcFomula) {
		// 组成方式 -> xx>4 or xx< 3
		for (int i = operators.length - 1; i >= 0; i--) {
			// Tried from the end, so ">=", "<=" and "!=" are found before ">", "<" and "=".
			if (srcFomula.startsWith(operators[i])) {
				return i;
			}
		}
		return -1;
	}

	public String[] readBlock(int type) {
		ScriptReader self = this;
		if (lines[lineIndex].startsWith(blockTags[type][0])) {

			int lineNum = self.lineIndex + 1;
			for (int a = lineNum; a < self.lines.length; a++) {
				if (self.lines[a].startsWith(blockTags[type][1])) {
					lineNum = a;
					break;
				}
			}

			// A missing end tag leaves lineNum at the line after the opening, so the block is
			// empty and null is returned without moving lineIndex.
			if (lineNum - self.lineIndex < 2) {
				return null;
			} else {
				String[] block = new String[lineNum - lineIndex - 1];
				for (int a = 0; a < block.length; a++) {
					block[a] = self.lines[a + self.lineIndex + 1];
				}
				lineIndex = lineNum + 1;
				return block;
			}
		}
		return null;
	}
	
	public void runIf() {
		// The first 6 characters of the line are skipped before the condition is read.
		String srcStatment = lines[lineIndex].substring(6, lines[lineIndex].length());

		int initialLine = lineIndex;

		ScriptReader self = this;
		String expression = srcStatment;

		System.out.println("isCondition  " + expression);

		int s = expression.indexOf(")");
		int enderIdx;
		boolean validate = false;
		if ((enderIdx = findOperator(expression.substring(s + 1, expression.length()))) == -1) {
			System.out.println("math code error!");
		} else {

			String varName0 = expression.substring(0, s + 1);
			int val0, val1;
			val0 = self.evalFunction(varName0);
			String varName1 = expression.substring(s + operators[enderIdx].length() + 1, expression.length());

			// -100 marks a right side that is not a function call; it is then compared as true,
			// false, or an int with the operator, and a function result equal to -100 is taken the
			// same way.
			if ((val1 = self.evalFunction(varName1)) == -100) {
				// 检查是false值 还是int值
				if (varName1.equals("true")) {
					if (val0 > 0) {
						validate = true;
					}
				} else if (varName1.equals("false")) {
					if (val0 <= 0) {
						validate = true;
					}
				} else {

					switch (enderIdx) {
					case 0: // =
						if (Integer.parseInt(varName1) == val0) {
							validate = true;
						}
						break;
					case 1: // >
						if (val0 > Integer.parseInt(varName1)) {
							validate = true;
						}
						break;
					case 2: // <
						if (val0 < Integer.parseInt(varName1)) {
							validate = true;
						}
						break;
					case 3: // >=
						if (val0 >= Integer.parseInt(varName1)) {
							validate = true;
						}
						break;
					case 4: // <=
						if (val0 <= Integer.parseInt(varName1)) {
							validate = true;
						}
						break;
					case 5: // !=
						if (val0 != Integer.parseInt(varName1)) {
							validate = true;
						}
						break;
					}
				}

			} else {
				// When both sides are function calls, only equality is tested, whatever the
				// operator.
				if (val0 == val1) {
					validate = true;
				}
			}
		}

		if (validate) { // 达成条件
			// load script
			String[] IFBlock;
			if ((IFBlock = self.readBlock(2)) != null) {
				for (int a = 0; a < IFBlock.length; a++) {
					self.parseLine(IFBlock[a]);
					host.runCommand(self.getCommand());
				}
			}

			// After running the block the cursor returns to the condition line, so the caller
			// loops until the condition fails.
			lineIndex = initialLine;

			parseLine(currentLabel);
		} else {
			// skip 锁寻到ender标志; past the last line the loop stops with the error below
			while (++lineIndex > lines.length - 1 || lines[lineIndex].equals(blockTags[2][1]) == false) {
				if (lineIndex > lines.length - 1) {
					lineIndex++;
					System.out.println("Script error!Not find “endWhile”!");
					break;
				}
			}
			// past the ender, so the next step does not read "endWhile" as a command
			lineIndex++;
		}
	}

	private int evalFunction(String Expression) {

		int locationOfBack, locationOfBackBracke, val;

		String[] arg;

		Expression = Expression.trim();
		System.out.println(" getFunctionValue " + Expression);

		if ((locationOfBack = Expression.indexOf("(")) == -1 || (locationOfBackBracke = Expression.indexOf(")")) == -1) {
			System.out.println("Yeah!" + Expression + " is not function!");
			return -100;
		}

		String dstStatements = Expression.substring(0, locationOfBack);

		String fuc = Expression.substring(locationOfBack + 1, locationOfBackBracke);
		arg = GameUtil.splitString(fuc, ",");

		if (dstStatements.equals("getSpriteFrame")) {
			val = host.getSpriteFrame(Integer.parseInt(arg[0]), Integer.parseInt(arg[1]));
		} else {
			if (dstStatements.equals("getSpriteAction")) {
				val = host.getSpriteAction(Integer.parseInt(arg[0]), Integer.parseInt(arg[1]));
			} else {
				return -100;
			}
		}

		return val;
	}

	public void stop() {
		lines = null;
	}

	/**
	 * 读取单独的一行文本，解析后给予执行
	 * 
	 * @param line
	 *            包含命令和参数，命令与参数以冒号分隔，参数以逗号分隔
	 */
	public void parseLine(String line) {
		String[] s;
		// A line without a colon is a bare command and sets args to null.
		if ((s = GameUtil.splitString(line, ":")).length < 2) {
			currentLabel = s[0];
			args = null;
		} else {
			currentLabel = s[0];
			args = GameUtil.splitString(s[1], ",");
		}
	}

	/**
	 * 
	 * @param fn 读取该脚本 
	 * @param hero
	 */
	public ScriptReader(int fn, FilmRunner hero) {
		host = hero;
		// Script lines are split on CRLF; a file using bare LF comes through as a single line.
		lines = GameUtil.splitString(ResourceReader.open("/res/film/script" + fn + ".txt").content.toString(), "\r\n");

	}
}
