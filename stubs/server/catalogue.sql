-- The stand-in server's catalogue (GiftsTable), eBay listings (Listings) and collected choices (Collected).
-- image and picture are file names under /images/; the server prefixes its own address at start.
CREATE TABLE GiftsTable (_id INTEGER PRIMARY KEY, Product TEXT, Description TEXT, MinPrice REAL, Currency TEXT,
  link TEXT, image TEXT, eBayId TEXT, Gender TEXT, MinRange INTEGER, MaxAge INTEGER, Relation INTEGER,
  Sport INTEGER, Culture INTEGER, Adventure INTEGER, Romantic INTEGER, Tech INTEGER, Freak INTEGER,
  Classic INTEGER, Drink INTEGER, SportTag TEXT, HobbyTag TEXT);
INSERT INTO GiftsTable VALUES
 (2, 'Yoga mat', 'Non-slip mat for yoga at home', 25, 'EUR', 'http://example.com/g2', 'gift2.png', '', '-', 16, 99, 0, 2, 0, 0, 0, 0, 0, 0, 0, 'Aerobic', 'Healthwellness'),
 (3, 'Tennis racket', 'Light racket for club players', 60, 'EUR', 'http://example.com/g3', 'gift3.png', '', '-', 10, 80, 0, 3, 0, 1, 0, 0, 0, 0, 0, 'Tennis', ''),
 (4, 'Chess set', 'Wooden chess set with board', 35, 'EUR', 'http://example.com/g4', 'gift4.png', '', '-', 8, 99, 0, 0, 3, 0, 0, 1, 0, 4, 0, '', 'Tablegames'),
 (5, 'Headphones', 'Wireless over-ear headphones', 80, 'EUR', 'http://example.com/g5', 'gift5.png', '', '-', 12, 99, 0, 0, 1, 0, 0, 3, 0, 0, 0, '', 'Music'),
 (6, 'Cookbook', 'Recipes from Italy', 20, 'EUR', 'http://example.com/g6', 'gift6.png', '', '-', 18, 99, 0, 0, 2, 0, 1, 0, 0, 3, 1, '', ''),
 (7, 'Perfume', 'Flowery eau de parfum', 55, 'EUR', 'http://example.com/g7', 'gift7.png', '', 'F', 18, 99, 1, 0, 0, 0, 3, 0, 0, 0, 0, '', 'Beauty'),
 (8, 'Leather wallet', 'Brown leather wallet', 40, 'EUR', 'http://example.com/g8', 'gift8.png', '', 'M', 18, 99, 0, 0, 0, 0, 0, 0, 0, 4, 0, '', 'Mode'),
 (9, 'Model airplane kit', 'Kit to build a model airplane', 30, 'EUR', 'http://example.com/g9', 'gift9.png', '', '-', 10, 70, 0, 0, 1, 1, 0, 2, 1, 0, 0, '', 'Modelconstruction'),
 (10, 'Camping tent', 'Tent for two', 120, 'EUR', 'http://example.com/g10', 'gift10.png', '', '-', 16, 70, 0, 1, 0, 4, 0, 0, 0, 0, 0, '', 'Camping'),
 (11, 'Wine glasses', 'Four crystal wine glasses', 30, 'EUR', 'http://example.com/g11', 'gift11.png', '', '-', 18, 99, 1, 0, 1, 0, 2, 0, 0, 3, 3, '', ''),
 (12, 'Board game', 'A game for the whole family', 28, 'EUR', 'http://example.com/g12', 'gift12.png', '', '-', 6, 99, 0, 0, 1, 0, 0, 0, 2, 0, 0, '', 'Tablegames'),
 (13, 'Crossword book', 'Two hundred crosswords', 12, 'EUR', 'http://example.com/g13', 'gift13.png', '', '-', 30, 99, 0, 0, 2, 0, 0, 0, 0, 0, 0, '', 'Crosswords'),
 (14, 'Football', 'Match ball, size 5', 25, 'EUR', 'http://example.com/g14', 'gift14.png', '', '-', 6, 60, 0, 3, 0, 0, 0, 0, 0, 0, 0, 'Football', ''),
 (15, 'Smart watch', 'Watch with fitness tracker', 150, 'EUR', 'http://example.com/g15', 'gift15.png', '', '-', 14, 80, 0, 1, 0, 0, 0, 4, 1, 0, 0, '', 'Devices'),
 (16, 'Makeup kit', 'Makeup set in a case', 45, 'EUR', 'http://example.com/g16', 'gift16.png', '', 'F', 14, 99, 0, 0, 0, 0, 2, 0, 1, 0, 0, '', 'Makeup'),
 (17, 'Fishing rod', 'Telescopic fishing rod', 70, 'EUR', 'http://example.com/g17', 'gift17.png', '', '-', 12, 90, 0, 0, 0, 2, 0, 0, 0, 0, 0, '', 'Fishing'),
 (18, 'Teddy bear', 'Soft plush bear', 18, 'EUR', 'http://example.com/g18', 'gift18.png', '', '-', 0, 10, 0, 0, 0, 0, 1, 0, 0, 0, 0, '', ''),
 (19, 'Building blocks', 'Box of 500 blocks', 35, 'EUR', 'http://example.com/g19', 'gift19.png', '', '-', 3, 12, 0, 0, 0, 0, 0, 1, 1, 0, 0, '', ''),
 (20, 'Silk scarf', 'Scarf in printed silk', 50, 'EUR', 'http://example.com/g20', 'gift20.png', '', 'F', 18, 99, 2, 0, 1, 0, 2, 0, 0, 4, 0, '', 'Mode'),
 (21, 'Travel backpack', 'Cabin-size backpack', 65, 'EUR', 'http://example.com/g21', 'gift21.png', '', '-', 16, 70, 0, 1, 0, 3, 0, 0, 0, 0, 0, '', 'Travel');
CREATE TABLE Listings (_id INTEGER PRIMARY KEY, title TEXT, price REAL, currency TEXT, picture TEXT);
INSERT INTO Listings VALUES
 (101, 'Premium Yoga Mat 6mm', 22.9, 'EUR', 'item101.png'),
 (102, 'Tennis Racket Pro Graphite', 59, 'USD', 'item102.png'),
 (103, 'Wooden Chess Set with Board', 31.5, 'GBP', 'item103.png'),
 (104, 'Wireless Headphones Over-Ear', 79.99, 'USD', 'item104.png'),
 (105, 'Italian Cookbook Hardcover', 18, 'EUR', 'item105.png'),
 (106, 'Leather Wallet Brown', 29, 'GBP', 'item106.png'),
 (107, 'Camping Tent for 2 Persons', 99, 'EUR', 'item107.png'),
 (108, 'Wine Glasses Set of 4', 24, 'EUR', 'item108.png'),
 (109, 'Family Board Game', 26, 'USD', 'item109.png'),
 (110, 'Smart Watch Fitness Tracker', 129, 'USD', 'item110.png'),
 (111, 'Fishing Rod Telescopic 3m', 45, 'GBP', 'item111.png'),
 (112, 'Teddy Bear Plush 40cm', 15, 'EUR', 'item112.png'),
 (113, 'Silk Scarf Floral', 39, 'GBP', 'item113.png'),
 (114, 'Travel Backpack 40L', 55, 'EUR', 'item114.png');
CREATE TABLE Collected (saved TEXT, already TEXT, dontlike TEXT);
