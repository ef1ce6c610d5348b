/*
 * Abstract panel that builds a tree of nested split panes of titled frames and records every
 * addition so the layout can be rebuilt. Frames are found by title in a map, and each addition
 * appends one record to an in-memory list that is written out whole after every change. Subclasses
 * supply frame contents through getInternalComp. setTitles must be called before
 * LoadDataFromConfig for its filter to apply, and records must stay in the order they were added,
 * since each split needs its reference frame to exist already.
 */
package nc.monitor.ui.pub.interframe;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.HashVO2XML;
import nc.monitor.pub.Xml2HashVO;
import nc.ui.pub.lang.LangResUtil;

/**
 * 多内框面板：第一个内框占满面板，之后每个内框把一个参照内框一分为二。
 * 布局随加入写进配置文件（每个内框一条frame记录：title、reftitle、side、ratio），
 * LoadDataFromConfig按文件重建，内框的组件由getInternalComp给出。
 */
public abstract class MultiFramePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final String TAG = "frame";

	private final String configFile;
	private final Map<String, JPanel> frames = new HashMap<String, JPanel>();
	/**
	 * Every record saved since construction, in order; save writes this whole list each time.
	 */
	private final List<HashVO> layout = new ArrayList<HashVO>();
	private Collection<String> titles = null;

	public MultiFramePanel(String configFile) {
		super(new BorderLayout());
		this.configFile = configFile;
	}

	/** 按标题给出内框的组件 */
	public abstract JComponent getInternalComp(String title);

	/** 可用的内框标题；配置文件中其他标题的内框不再载入 */
	public void setTitles(Collection<String> titles) {
		this.titles = titles;
	}

	/** 第一个内框，占满面板 */
	public void addInternal(JComponent comp, String title) {
		// Placed in the center of the BorderLayout as the panel's root, which later splits
		// replace.
		add(createFrame(comp, title));
		HashVO vo = new HashVO();
		vo.setAttributeValue("title", title);
		save(vo);
	}

	/**
	 * 把参照内框refTitle分开，新内框放在side一侧（SwingConstants的TOP、LEFT、BOTTOM、RIGHT），占原处的ratio。
	 */
	public void addInternal(JComponent comp, String refTitle, int side, String title, double ratio) {
		JPanel ref = frames.get(refTitle);
		JPanel frame = createFrame(comp, title);
		// Example: TOP gives a vertical split with the new frame above, and RIGHT gives a
		// horizontal split with the new frame on the right of the reference.
		boolean newFirst = side == SwingConstants.TOP || side == SwingConstants.LEFT;
		JSplitPane split = new JSplitPane(side == SwingConstants.TOP || side == SwingConstants.BOTTOM
				? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT) {
			private static final long serialVersionUID = 1L;
			private boolean placed = false;

			@Override
			public void doLayout() {
				// 第一次有了大小时按比例放分隔条
				if (!placed && getWidth() > 0) {
					placed = true;
					setDividerLocation(getResizeWeight());
				}
				super.doLayout();
			}
		};
		// The weight is the first component's share: with side RIGHT and ratio 0.3, the reference
		// frame on the left gets 0.7.
		split.setResizeWeight(newFirst ? ratio : 1 - ratio);
		// The parent is read before ref goes into the new split, which takes it out of its old
		// parent. Inside a split, the new split takes ref's place on the same side; otherwise ref
		// is the panel's root and is replaced directly.
		Container parent = ref.getParent();
		if (parent instanceof JSplitPane) {
			JSplitPane ps = (JSplitPane) parent;
			if (ps.getLeftComponent() == ref)
				ps.setLeftComponent(split);
			else
				ps.setRightComponent(split);
		} else {
			remove(ref);
			add(split);
		}
		split.setLeftComponent(newFirst ? frame : ref);
		split.setRightComponent(newFirst ? ref : frame);
		revalidate();
		HashVO vo = new HashVO();
		vo.setAttributeValue("title", title);
		vo.setAttributeValue("reftitle", refTitle);
		vo.setAttributeValue("side", side);
		vo.setAttributeValue("ratio", ratio);
		save(vo);
	}

	/** 按配置文件重建布局 */
	public void LoadDataFromConfig() {
		HashVO[] vos = Xml2HashVO.convertToVO(configFile, TAG);
		// Each loaded record goes back through addInternal, which saves it again, so the list and
		// file come to hold only the records that passed the title filter.
		for (HashVO vo : vos) {
			String title = vo.getStringValue("title");
			if (titles != null && !titles.contains(title))
				continue;
			String ref = vo.getStringValue("reftitle");
			// A record without reftitle is the frame that fills the whole panel.
			if (ref == null)
				addInternal(getInternalComp(title), title);
			else
				addInternal(getInternalComp(title), ref, Integer.parseInt(vo.getStringValue("side")), title,
						Double.parseDouble(vo.getStringValue("ratio")));
		}
	}

	private JPanel createFrame(JComponent comp, String title) {
		JPanel frame = new JPanel(new BorderLayout());
		frame.setBorder(BorderFactory.createTitledBorder(LangResUtil.getInstance().getRes(title)));
		if (comp != null)
			frame.add(comp);
		// A second frame with the same title replaces the first in the map, so later splits refer
		// to the newer frame.
		frames.put(title, frame);
		return frame;
	}

	private void save(HashVO vo) {
		layout.add(vo);
		HashVO2XML.writeToXmlFile(configFile, layout.toArray(new HashVO[0]), TAG);
	}
}
