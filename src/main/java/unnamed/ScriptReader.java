/*
 * Reads a film script file as lines and walks them with a line cursor. step parses the current
 * line into a command and comma-split args, then advances. runIf tests a condition on the current
 * line; when it holds, it runs the following while block through the host's runCommand and returns
 * the cursor to the condition line, otherwise it skips past endWhile. readBlock copies the lines
 * between an opening and a closing tag. evalFunction answers getSpriteFrame and getSpriteAction
 * calls through the host.
 */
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
	private String command; // 当前行的头
	private String[] args; // 参数
	private String[] lines;
	private int lineIndex = 0;
	private boolean running = false;

	private static final String[][] blockTags = { { "init", "endInit" }, { "syn", "endSyn" }, { "while", "endWhile" } };
	private static String[] operators = { "=", ">", "<", ">=", "<=", "!=" };

	public boolean hasNext() {
		if (lineIndex <= lines.length - 1) {
			return true;
		}
		return false;
	}

	public String getCommand() {
		return command;
	}

	public String[] getArgs() {
		return args;
	}

	/**
	 * Moves back exactly one line, whatever num is.
	 */
	public void stepBack(int num) {
		lineIndex--;
	}

	/**
	 * 单步 用于初始化
	 * 
	 * @return false 全部过完
	 */
	public boolean step() {
		if (lineIndex <= lines.length - 1) {
			parseLine(lines[lineIndex]);
			lineIndex++;
			return true;
		}
		return false;
	}

	/**
	 * 检验算式的内容
	 * 
	 * @param text
	 * @return
	 */
	private static int findOperator(String text) {
		// 组成方式 -> xx>4 or xx< 3
		for (int i = operators.length - 1; i >= 0; i--) {
			// Tried from the end, so ">=", "<=" and "!=" are found before ">", "<" and "=".
			if (text.startsWith(operators[i])) {
				return i;
			}
		}
		return -1;
	}

	public String[] readBlock(int type) {
		// Acts only when the current line starts with the opening tag of the given type (0 init, 1
		// syn, 2 while); otherwise it returns null and leaves the cursor where it is.
		if (lines[lineIndex].startsWith(blockTags[type][0])) {

			int endLine = lineIndex + 1;
			// The search stops at the first line that starts with the end tag, so blocks of one
			// type cannot nest, and an end tag directly after the opening also gives null below.
			for (int a = endLine; a < lines.length; a++) {
				if (lines[a].startsWith(blockTags[type][1])) {
					endLine = a;
					break;
				}
			}

			// A missing end tag leaves endLine at the line after the opening, so the block is
			// empty and null is returned without moving lineIndex.
			if (endLine - lineIndex < 2) {
				return null;
			} else {
				String[] block = new String[endLine - lineIndex - 1];
				for (int a = 0; a < block.length; a++) {
					block[a] = lines[a + lineIndex + 1];
				}
				lineIndex = endLine + 1;
				return block;
			}
		}
		return null;
	}
	
	public void runIf() {
		String expression = lines[lineIndex].substring(6, lines[lineIndex].length());

		int initialLine = lineIndex;

		System.out.println("isCondition  " + expression);

		int close = expression.indexOf(")");
		int operatorIndex;
		boolean holds = false;
		// The operator is looked for right after the first ')', so the left side must be a call;
		// for example, 'getSpriteFrame(1,2)>=3' leaves '>=3', which matches '>=' at index 3, so
		// right is '3'.
		if ((operatorIndex = findOperator(expression.substring(close + 1, expression.length()))) == -1) {
			System.out.println("math code error!");
		} else {

			String left = expression.substring(0, close + 1);
			int val0, val1;
			val0 = evalFunction(left);
			String right = expression.substring(close + operators[operatorIndex].length() + 1, expression.length());

			// A result of -100 means right is not a call. In that case 'true' holds when val0 > 0,
			// 'false' holds when val0 <= 0, and any other text is parsed as an int and compared
			// using the operator. When right is a call, only equality of the two values is tested,
			// whatever the operator.
			if ((val1 = evalFunction(right)) == -100) {
				// 检查是false值 还是int值
				if (right.equals("true")) {
					if (val0 > 0) {
						holds = true;
					}
				} else if (right.equals("false")) {
					if (val0 <= 0) {
						holds = true;
					}
				} else {

					switch (operatorIndex) {
					case 0: // =
						if (Integer.parseInt(right) == val0) {
							holds = true;
						}
						break;
					case 1: // >
						if (val0 > Integer.parseInt(right)) {
							holds = true;
						}
						break;
					case 2: // <
						if (val0 < Integer.parseInt(right)) {
							holds = true;
						}
						break;
					case 3: // >=
						if (val0 >= Integer.parseInt(right)) {
							holds = true;
						}
						break;
					case 4: // <=
						if (val0 <= Integer.parseInt(right)) {
							holds = true;
						}
						break;
					case 5: // !=
						if (val0 != Integer.parseInt(right)) {
							holds = true;
						}
						break;
					}
				}

			} else {
				if (val0 == val1) {
					holds = true;
				}
			}
		}

		if (holds) { // 达成条件
			// load script
			String[] block;
			if ((block = readBlock(2)) != null) {
				for (int a = 0; a < block.length; a++) {
					parseLine(block[a]);
					host.runCommand(getCommand());
				}
			}

			// The cursor returns to the condition line so that this line is the next one read;
			// parsing the bare command again keeps it and sets args to null.
			lineIndex = initialLine;

			parseLine(command);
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

	private int evalFunction(String expression) {

		int open, close, val;

		String[] arg;

		expression = expression.trim();
		System.out.println(" getFunctionValue " + expression);

		// Text with no '(' or no ')' is not a call and yields -100.
		if ((open = expression.indexOf("(")) == -1 || (close = expression.indexOf(")")) == -1) {
			System.out.println("Yeah!" + expression + " is not function!");
			return -100;
		}

		String name = expression.substring(0, open);

		String argText = expression.substring(open + 1, close);
		arg = GameUtil.splitString(argText, ",");

		if (name.equals("getSpriteFrame")) {
			val = host.getSpriteFrame(Integer.parseInt(arg[0]), Integer.parseInt(arg[1]));
		} else {
			if (name.equals("getSpriteAction")) {
				val = host.getSpriteAction(Integer.parseInt(arg[0]), Integer.parseInt(arg[1]));
			} else {
				// Unknown function names also yield -100.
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
		// A line with no ':' becomes a bare command with null args; otherwise only the piece after
		// the first ':' is split into args.
		if ((s = GameUtil.splitString(line, ":")).length < 2) {
			command = s[0];
			args = null;
		} else {
			command = s[0];
			args = GameUtil.splitString(s[1], ",");
		}
	}

	/**
	 * 
	 * @param scriptId 读取该脚本 
	 * @param host
	 */
	public ScriptReader(int scriptId, FilmRunner host) {
		this.host = host;
		lines = GameUtil.splitString(ResourceReader.open("/res/film/script" + scriptId + ".txt").content.toString(), "\r\n");

	}
}
