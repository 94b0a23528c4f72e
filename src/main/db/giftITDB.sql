-- Source of src/main/assets/giftITDB.sql (rebuild: sqlite3 src/main/assets/giftITDB.sql < src/main/db/giftITDB.sql)
PRAGMA page_size=512;
PRAGMA user_version=4;
CREATE TABLE MyProfiles(_id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, Gender TEXT, Age INTEGER, BirthdayMonth INTEGER, BirthdayDay INTEGER,
 Sport REAL, Culture REAL, Adventure REAL, Romantic REAL, Tech REAL, Freak REAL, Classic REAL, Funny REAL, Drink REAL, Image TEXT,
 Adventure_v0 INTEGER, Adventure_v1 INTEGER, Culture_v0 INTEGER, Culture_v1 INTEGER, Romantic_v0 INTEGER, Romantic_v1 INTEGER,
 Freak_v0 INTEGER, Freak_v1 INTEGER, Funny_v0 INTEGER, Funny_v1 INTEGER, Classic_v0 INTEGER, Classic_v1 INTEGER,
 Hobbies TEXT, Sports TEXT, Finished INTEGER, SetAlarm INTEGER, Numgifts INTEGER, Music INTEGER, Animal INTEGER, Relation INTEGER,
 PhotoPath TEXT, password INTEGER, shoes_size INTEGER, usual_size INTEGER, Excludinglist TEXT, NumRecommendedGifts INTEGER);
CREATE TABLE GiftsTable(_id INTEGER PRIMARY KEY AUTOINCREMENT, Product TEXT, Model TEXT, Brand TEXT, Description TEXT, link TEXT, image TEXT, eBayId TEXT,
 Gender TEXT, MinRange INTEGER, MaxAge INTEGER, MinPrice REAL, MaxPrice REAL, Relation INTEGER, Sport INTEGER, Culture INTEGER, Adventure INTEGER,
 Romantic INTEGER, Tech INTEGER, Freak INTEGER, Classic INTEGER, Drink INTEGER, Tag1 TEXT, Tag2 TEXT, HobbyTag TEXT, SportTag TEXT,
 ToAdd INTEGER, Status TEXT, User TEXT, Rank INTEGER, Currency TEXT);
CREATE TABLE ResultsTable(_id INTEGER PRIMARY KEY AUTOINCREMENT, Product TEXT, MinPrice REAL, Profile_id INTEGER, Image_id INTEGER,
 DateDay INTEGER, DateMonth INTEGER, DateYear INTEGER, Description TEXT, Giftid INTEGER, link TEXT, galleryURL TEXT, Currency TEXT,
 Tech INTEGER, Freak INTEGER, Romantic INTEGER, Classic INTEGER, Culture INTEGER, Adventure INTEGER, Sport INTEGER, Drink INTEGER, HobbyTag TEXT, SportTag TEXT);
CREATE TABLE MyGifts(_id INTEGER PRIMARY KEY AUTOINCREMENT, Product TEXT, Model TEXT, Brand TEXT, MinPrice REAL, Profile_id INTEGER, Event TEXT, Image_id INTEGER,
 DateDay INTEGER, DateMonth INTEGER, DateYear INTEGER, Status TEXT, Rank INTEGER, Description TEXT, link TEXT, Photo BLOB, Currency TEXT);
CREATE TABLE Events(_id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, Image_id INTEGER);
INSERT INTO GiftsTable(Product, Description, Gender, MinRange, MaxAge, MinPrice, MaxPrice, Relation, Sport, Culture, Adventure, Romantic, Tech, Freak, Classic, Drink,
 Tag1, Tag2, HobbyTag, SportTag, ToAdd, image, Currency) VALUES
('Building blocks', 'Box of 500 coloured blocks', '-', 3, 10, 25, 30, 0, 0, 2, 1, 0, 1, 1, 0, 0, 'E', 'R', '', '', 0, 'g1.png', 'EUR'),
('Doll house', 'Wooden house with furniture', 'F', 3, 9, 45, 60, 1, 0, 1, 0, 1, 0, 0, 1, 0, 'R', 'G', '', '', 0, 'g2.png', 'EUR'),
('Remote control car', 'Fast car for outdoors', 'M', 6, 12, 35, 50, 0, 1, 0, 2, 0, 3, 1, 0, 0, 'R', 'L', 'Car', '', 0, 'g3.png', 'EUR'),
('Picture book', 'Animal stories', '-', 2, 8, 12, 15, 0, 0, 3, 0, 0, 0, 0, 1, 0, 'E', 'F', 'Reading', '', 0, 'g4.png', 'EUR'),
('Football', 'Size 5 match ball', '-', 8, 40, 20, 30, 0, 3, 0, 1, 0, 0, 0, 0, 0, 'H', 'R', '', 'Football', 0, 'g5.png', 'EUR'),
('Video game', 'Adventure game for console', '-', 12, 35, 60, 70, 0, 0, 1, 3, 0, 3, 2, 0, 0, 'R', 'B', 'ComputerGames', '', 0, 'g6.png', 'EUR'),
('Headphones', 'Wireless headphones', '-', 13, 60, 80, 120, 0, 0, 1, 0, 0, 3, 1, 0, 0, 'L', 'F', 'Music', '', 0, 'g7.png', 'EUR'),
('Skateboard', 'Complete board for beginners', 'M', 12, 25, 70, 90, 0, 3, 0, 3, 0, 0, 2, 0, 0, 'R', 'H', '', 'Skating', 0, 'g8.png', 'EUR'),
('Make-up kit', 'Colours and brushes', 'F', 14, 60, 30, 40, 2, 0, 0, 0, 2, 0, 1, 1, 0, 'Y', 'G', 'Makeup', '', 0, 'g9.png', 'EUR'),
('Cookbook', 'Recipes from around the world', '-', 18, 99, 25, 35, 0, 0, 3, 1, 0, 0, 0, 2, 0, 'E', 'G', 'Cooking', '', 0, 'g10.png', 'EUR'),
('Wine tasting', 'Course for two', '-', 18, 99, 90, 120, 2, 0, 2, 1, 3, 0, 0, 3, 5, 'M', 'G', '', '', 0, 'g11.png', 'EUR'),
('Silver necklace', 'Necklace with a heart', 'F', 18, 99, 150, 200, 4, 0, 0, 0, 5, 0, 0, 4, 0, 'M', 'Y', '', '', 0, 'g12.png', 'EUR'),
('Smartwatch', 'Watch with heart rate and GPS', '-', 16, 70, 250, 300, 1, 4, 0, 2, 0, 5, 2, 0, 0, 'L', 'H', '', 'Jogging', 0, 'g13.png', 'EUR'),
('Spa weekend', 'Two nights with massage', '-', 25, 99, 300, 400, 5, 0, 1, 1, 5, 0, 0, 2, 1, 'M', 'H', 'Healthwellness', '', 0, 'g14.png', 'EUR'),
('Greeting card', 'Funny card', '-', 5, 99, 3, 5, 0, 0, 0, 0, 1, 0, 3, 0, 0, 'F', 'G', '', '', 0, 'g15.png', 'EUR'),
('Yoga mat', 'Non-slip mat', '-', 16, 70, 20, 30, 0, 2, 0, 0, 0, 0, 0, 1, 0, 'H', 'Y', 'Yoga', '', 0, 'g16.png', 'EUR'),
('Camping tent', 'Tent for two', '-', 18, 80, 120, 150, 0, 2, 0, 4, 0, 0, 1, 0, 0, 'H', 'R', 'Camping', '', 0, 'g17.png', 'EUR');
