/*
 * Eclipse view that shows a server-side XML store as a tree and lets the user view, edit or delete
 * stored content. A toolbar action connects on demand through a dialog, fetches the query tree for
 * the /ND path and installs content, label and double-click handlers on the tree viewer.
 * Double-clicking a node lists the documents containing that node's path, and the button chosen in
 * that list decides the operation. The communicator field is the shared connection state: null
 * means not logged in.
 */
package com.sydarel.team.xpriori;

import com.sydarel.team.xpriori.querytree.QueryTree;
import com.sydarel.team.xpriori.querytree.QueryTreeAttribute;
import com.sydarel.team.xpriori.querytree.QueryTreeElement;
import com.sydarel.team.xpriori.querytree.QueryTreeTag;
import com.sydarel.team.xpriori.ui.ConnectInfoDialog;
import com.sydarel.team.xpriori.ui.DocumentListDialog;
import com.sydarel.team.xpriori.ui.XMLContentEditDialog;
import com.sydarel.team.xpriori.ui.XMLContentViewDialog;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.ViewPart;
import org.w3c.dom.Document;

public class XMLViewPart extends ViewPart {
	
	private TreeViewer treeViewer;
	/**
	 * Active connection; null until a login succeeds and again after a successful logout, which
	 * makes the next query prompt for connection details.
	 */
	private XprioriCommunicator xcomm;
	/**
	 * Values from the most recently confirmed connection dialog, stored before the connect attempt
	 * whatever its outcome.
	 */
	String serverName;
	int portNumber;
	String userName;
	String password;
	/**
	 * Created on the first query and reused afterwards, so only this one listener instance is
	 * attached to the viewer.
	 */
	private QueryTreeDoubleClickListener queryTreeDoubleClickListener;
	
	public XMLViewPart() {
		super();
	}

	public void createPartControl(Composite parent) {
		treeViewer = new TreeViewer(parent);
		makeActions();
	}
	
	static class QueryTreeAction extends Action {
		final XMLViewPart viewPart;
		
		public QueryTreeAction(XMLViewPart part) {
			viewPart = part;
			this.setText("QueryTree");
		}
		
		public void run() {
			viewPart.queryTreeXML("/ND");
		}
	}
	
	static class LogoutAction extends Action {
		final XMLViewPart viewPart;
		
		public LogoutAction(XMLViewPart part) {
			viewPart = part;
			this.setText("Logout");
		}
		
		public void run() {
			viewPart.logout();
		}
	}

	void makeActions() {
		IActionBars actionBars = getViewSite().getActionBars();
		Action queryTreeAction = new QueryTreeAction(this);
		Action logoutAction = new LogoutAction(this);
		// Icon paths are resolved against the plugin's install location; if a URL cannot be built,
		// the remaining image setup is skipped and those actions show only their text.
		URL url = XprioriPlugin.getDefault().getDescriptor().getInstallURL();
		try {
			queryTreeAction.setImageDescriptor(ImageDescriptor.createFromURL(new URL(url, "icons/32x32blade.gif")));
			logoutAction.setImageDescriptor(ImageDescriptor.createFromURL(new URL(url, "icons/32x32close.gif")));
		} catch (MalformedURLException e) {
		}
		IToolBarManager toolBar = actionBars.getToolBarManager();
		toolBar.add(queryTreeAction);
		toolBar.add(logoutAction);
	}
	
	void logout() {
		if (xcomm != null) {
			// The communicator is dropped and the tree emptied only when the server confirms
			// logout; on failure both stay, so the user can try again.
			if (xcomm.logout()) {
				xcomm = null;
				MessageDialog.openInformation(null, "ログアウト成功", "ログアウトに成功しました。");
				treeViewer.setInput(null);
				treeViewer.refresh();
			} else {
				MessageDialog.openError(null, "ログアウトエラー", "ログアウトに失敗しました。");
			}
		} else {
			MessageDialog.openError(null, "ログアウトエラー", "ログインしていません。");
		}
	}
	
	boolean open() {
		ConnectInfoDialog dlg = new ConnectInfoDialog(null);
		if (dlg.open() == Window.OK) {
			serverName = dlg.getServerName();
			portNumber = dlg.getPortNumber();
			userName = dlg.getUserName();
			password = dlg.getPassword();
			return open(serverName, portNumber, userName, password);
		}
		return false;
	}

	boolean open(String server, int port, String userName, String password) {
		// A fresh communicator replaces any existing one; it is set back to null on a failed
		// connect, so queryTreeXML does not go on with it.
		xcomm = new XprioriCommunicator();
		if (!xcomm.connect(server, port, userName, password)) {
			xcomm = null;
			return false;
		}
		return true;
	}

	void queryTreeXML(String xpath) {
		// Short-circuit: the connection dialog appears only when no communicator exists, and
		// nothing happens if the user cancels or the connect fails.
		if (xcomm != null || open()) {
			QueryTree queryTree = QueryTree.getQueryTree(xcomm, xpath);
			treeViewer.setContentProvider(new QueryTreeContentProvider());
			treeViewer.setLabelProvider(new QueryTreeLabelProvider(this));
			if (queryTreeDoubleClickListener == null) {
				queryTreeDoubleClickListener = new QueryTreeDoubleClickListener();
			} else {
				treeViewer.removeDoubleClickListener(queryTreeDoubleClickListener);
			}
			treeViewer.addDoubleClickListener(queryTreeDoubleClickListener);
			treeViewer.setInput(queryTree);
		}
	}

	static class QueryTreeLabelProvider extends LabelProvider {
		private ImageRegistry ir;
		
		final XMLViewPart viewPart;

		public QueryTreeLabelProvider(XMLViewPart part) {
			viewPart = part;
			ir = new ImageRegistry();
			URL url = XprioriPlugin.getDefault().getDescriptor().getInstallURL();
			ImageDescriptor attributeDescriptor;
			ImageDescriptor elementDescriptor;
			try {
				attributeDescriptor = ImageDescriptor.createFromURL(new URL(url,
						"icons/attributeNode.gif"));
				elementDescriptor = ImageDescriptor.createFromURL(new URL(url,
						"icons/elementNode.gif"));
			} catch (MalformedURLException e) {
				attributeDescriptor = null;
				elementDescriptor = null;
			}
			ir.put("Attribute", attributeDescriptor);
			ir.put("Element", elementDescriptor);
		}

		public Image getImage(Object element) {
			if (element instanceof QueryTreeElement)
				return ir.get("Element");
			if (element instanceof QueryTreeAttribute)
				return ir.get("Attribute");
			return super.getImage(element);
		}

		public void dispose() {
			ir.dispose();
			super.dispose();
		}

		public String getText(Object object) {
			if (object instanceof QueryTreeTag)
				return ((QueryTreeTag) object).name;
			return object.getClass().getName();
		}
	}

	class QueryTreeContentProvider implements ITreeContentProvider {
		public void dispose() {
		}

		/**
		 * Non-tags and tags whose children list is null yield an empty array, which hasChildren
		 * turns into false.
		 */
		public Object[] getChildren(Object parent) {
			if (parent instanceof QueryTreeTag) {
				QueryTreeTag parentTag = (QueryTreeTag) parent;
				if (parentTag.children != null) {
					return parentTag.children.toArray();
				}
			}
			return new Object[0];
		}

		/**
		 * Root elements come from the query tree's top-level children; any other input, or a tree
		 * without children, gives null.
		 */
		public Object[] getElements(Object target) {
			if (target instanceof QueryTree) {
				if (((QueryTree) target).children != null)
					return ((QueryTree) target).children.toArray();
			}
			return null;
		}

		public Object getParent(Object element) {
			if (element instanceof QueryTreeTag) {
				return ((QueryTreeTag) element).parent;
			}
			return null;
		}

		public boolean hasChildren(Object element) {
			Object[] elements = this.getChildren(element);
			if (elements.length > 0) {
				return true;
			}
			return false;
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	class QueryTreeDoubleClickListener implements IDoubleClickListener {
		public void doubleClick(DoubleClickEvent event) {
		    Object tag = ((StructuredSelection)event.getSelection()).getFirstElement();
			if (tag instanceof QueryTreeTag) {
				String xpath = ((QueryTreeTag) tag).getXPath();
				// The predicate steps up from MetaData to its ND parent and tests the clicked
				// path; for xpath /Book/Title this reads /ND/MetaData[../Book/Title], selecting
				// the metadata of documents that contain that path.
				String metadatapath = "/ND/MetaData[.." + xpath + "]";
				XprioriCommunicator.StringIDPair[] pairs = xcomm.getDocumentList(metadatapath);
				DocumentListDialog documentListDialog = new DocumentListDialog(null);
				documentListDialog.setList(pairs);
				int ret = documentListDialog.open();
				if (ret == IDialogConstants.CLOSE_ID) {
					return;
				}
				int docID = documentListDialog.getSelectedDocID();
				switch (ret) {
				case DocumentListDialog.DELETE_ID:
					// Limits the clicked path to one document through its DocID; for docID 7 and
					// xpath /Book/Title it becomes /ND[MetaData/DocID='7']/Book/Title.
					String contentPath = "/ND[MetaData/DocID='" + docID
							+ "']" + xpath;
					if (MessageDialog.openConfirm(null, "削除確認", "XPath " + contentPath + " を削除します。")) {
						xcomm.deleteXML(contentPath);
					}
					break;
				case DocumentListDialog.EDIT_ID:
					contentPath = "/ND[MetaData/DocID='" + docID
							+ "']" + xpath;
					String contentWithTag = xcomm.queryXML(contentPath);
					if (contentWithTag == null) {
						break;
					}
					// Strips the wrapper element of the query result: 15 is the length of the
					// opening tag, so for <Query-Results><a/></Query-Results> the content is <a/>.
					int contentStart = contentWithTag.indexOf("<Query-Results>")
							+ 15;
					int contentEnd = contentWithTag.lastIndexOf("</Query-Results");
					String content = contentWithTag
								.substring(contentStart, contentEnd);
					XMLContentEditDialog editDialog = new XMLContentEditDialog(
								null);
					editDialog.setContent(content);
					if (editDialog.open() == XMLContentEditDialog.UPDATE_ID) {
						// The confirmation text says that when several elements match the path,
						// all of them are updated.
						if (MessageDialog.openConfirm(null, "更新確認", "該当するエレメントが複数ある場合には、すべて更新します。よろしいですか？")) {
							content = editDialog.getContent();
							xcomm.modifyXML(contentPath, content);
						}
					}
					break;
				case DocumentListDialog.VIEW_ID:
					contentPath = "/ND[MetaData/DocID='"
							+ docID + "']";
					// View shows the whole top-level element rather than the clicked node: the
					// path is cut at its second slash, so /Book/Title becomes /Book, while a
					// single step like /Book is kept as is.
					if (xpath.indexOf("/", 1) > 0) {
						contentPath = contentPath
								+ xpath.substring(0, xpath.indexOf("/", 1));
					} else {
						contentPath = contentPath + xpath;
					}
					Document document = XMLUtils.loadXMLFromString(xcomm.queryXML(contentPath));
					if (document == null) {
						break;
					}
					// Serializes only the second child node (index 1) of the result's root
					// element, whatever kind of node sits there.
					content = XMLUtils.writeXML(document.getDocumentElement()
							.getChildNodes().item(1));
					
					XMLContentViewDialog viewDialog = new XMLContentViewDialog(null);
					viewDialog.setContent(content);
					viewDialog.open();
					break;
				default:
					break;
				}
			}
		}
	}

	public void setFocus() {
	}
}
